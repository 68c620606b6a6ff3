/*
 * Lets the signed-in user change their password. Three fields are checked locally, then the user
 * id with the old and new passwords is posted to the change-password endpoint. iniTView binds the
 * views, sets up the toolbar and loads the stored login, so it must run before the listeners that
 * use them are attached. A Status "1" reply shows the server's message and closes the screen. Any
 * other reply shows the message and keeps the form open for another try.
 */
package com.minovan.android.eculaw;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.Helper;
import com.minovan.android.eculaw.util.SessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    private EditText new_password_edt,retype_password_edt,input_old_password_edt;
    private TextInputLayout input_layout_new_password,input_layout_retype_password,input_layout_old_password;
    private Button save_btn;
    private CoordinatorLayout ll;
    private SessionManager session;
    private HashMap<String, LoginModel> user;
    private LoginModel loginCredentialModel;
    private ProgressDialog progressDialog;
private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        iniTView();

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request is sent only when every local check passes.
                if(submitForm()){
                    changePasswordApi();
                }

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    private void iniTView() {
        input_old_password_edt =(EditText)findViewById(R.id.input_old_password_edt);
        new_password_edt =(EditText)findViewById(R.id.new_password_edt);
        retype_password_edt=(EditText)findViewById(R.id.retype_password_edt);
        save_btn=(Button)findViewById(R.id.save_btn);
        input_layout_old_password= (TextInputLayout) findViewById(R.id.input_layout_old_password);
        input_layout_new_password= (TextInputLayout) findViewById(R.id.input_layout_new_password);
        input_layout_retype_password= (TextInputLayout) findViewById(R.id.input_layout_retype_password);
        ll=(CoordinatorLayout) findViewById(R.id.ll);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set before the toolbar becomes the action bar.
        toolbar.setTitle(getResources().getString(R.string.change_password));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionManager(this);
        user = session.getUserDetails();
        // The login model is used only when the request is built, where getUserId is called on it
        // directly.
        loginCredentialModel = user.get("loginCredentialModel");
    }

    /**
     * Runs the checks in order and stops at the first failure, showing one message anchored to ll.
     */
    private boolean submitForm() {
        if(input_old_password_edt.getText().toString().trim().equals("")){
            Helper.toast(this,ll,"Old Password field should not be empty");
            return false;
        }
        if(new_password_edt.getText().toString().trim().equals("")){
            Helper.toast(this,ll,"New Password field should not be empty");
            return false;
        }
        // Length is measured on the untrimmed text. "abc12" (5 characters) fails, while "  abc "
        // (6 characters) passes, because its trimmed form is not empty.
        if(new_password_edt.getText().length() < 6){
            Helper.toast(this,ll,"Password should be minimum 6 characters");
            return false;
        }

        if(retype_password_edt.getText().toString().trim().equals("")){
            Helper.toast(this,ll,"Retype Password field should not be empty");
            return false;
        }
        // Compares the untrimmed text exactly, so "secret1" and "secret1 " count as different.
        if(!new_password_edt.getText().toString().equals(retype_password_edt.getText().toString())){
            Helper.toast(this,ll,"New Password should not match with Retype password.");
            return false;
        }
        return true;
    }

    /**
     * Compares the two fields after trimming. On a mismatch it puts the mismatch error on the
     * retype layout and moves focus to the new-password field. On a match it turns the error
     * display off.
     */
    private boolean reTypePassword(EditText new_password_edt, EditText retype_password_edt, TextInputLayout input_layout_retype_password) {
        if (!(new_password_edt.getText().toString().trim().equals(retype_password_edt.getText().toString().trim()))) {
            input_layout_retype_password.setError(getResources().getString(R.string.missmatch_password_msg));
            requestFocus(new_password_edt);
            return false;
        } else {
            input_layout_retype_password.setErrorEnabled(false);
        }
        return true;
    }
    private void requestFocus(View view) {
        // requestFocus returns false when the view cannot take focus. Only when it succeeds is the
        // soft keyboard set to stay visible.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void changePasswordApi() {
        // Created before the connectivity check so the offline branch also has a dialog to dismiss.
        progressDialog = Helper.setProgressDailog(ChangePasswordActivity.this);
        if (AppController.getInstance().isConnected()) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_CHNAGE_PASS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("Status");
                                String message = obj.getString("Message");

                                // Only "1" counts as success and closes the screen. Either way the
                                // server's Message is shown as it was sent.
                                if (status.equals("1")) {
                                    Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                                    finish();

                                } else {
                                    Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not JSON, or lacks Status or Message, keeps the
                                // form open with its input.
                                Helper.toast(ChangePasswordActivity.this, ll, "Json error: " + e.getMessage());
                                progressDialog.dismiss();
                            }
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(ChangePasswordActivity.this, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
            smr.addStringParam("UserId", loginCredentialModel.getUserId());
            // Both passwords are sent exactly as typed, the same untrimmed text that the length
            // and match checks used.
            smr.addStringParam("OldPassword", input_old_password_edt.getText().toString());
            smr.addStringParam("NewPassword", new_password_edt.getText().toString());
            AppController.getInstance().addToRequestque(smr);
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a "Loading..." dialog, stores it in the same field that changePasswordApi dismisses,
     * and also returns it.
     */
    private ProgressDialog setProgressBar() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        return progressDialog;

    }
}
