/*
 * Collects an email and a password, refuses either one if it is blank, and posts both to the login
 * endpoint. On a Status "1" reply the JSON is parsed by Perser into a user or a provider model.
 * That model is saved through SessionManager, the matching home activity opens, and this screen
 * finishes. Any other status shows the server's message and leaves the form in place. The sign-up
 * link opens registration without closing this screen.
 */
package com.minovan.android.eculaw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.model.LoginModelProvider;
import com.minovan.android.eculaw.serviceprovider.ProviderMainActivity;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.Helper;
import com.minovan.android.eculaw.util.Perser;
import com.minovan.android.eculaw.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen for users and service providers. The reply's UserType decides which session is
 * stored and which home screen opens.
 */
public class UserLoginActivity extends AppCompatActivity {
    private EditText email_edt, password_edt;
    private Button login_btn;
    private TextView signup_tv;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Login");
        setSupportActionBar(toolbar);

        email_edt = (EditText) findViewById(R.id.email_edt);
        password_edt = (EditText) findViewById(R.id.password_edt);
        login_btn = (Button) findViewById(R.id.login_btn);
        signup_tv = (TextView) findViewById(R.id.signup_tv);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // submitForm shows its own message when it fails, so a false result needs no
                // further handling here.
                if (submitForm()) {
                    loginApi();
                }
            }
        });

        signup_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserLoginActivity.this, UserRegistrationActivity.class));
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first blank one, so with both empty only the
     * email message appears. Input of only spaces counts as blank.
     */
    private boolean submitForm() {
        if (email_edt.getText().toString().trim().equals("")) {
            Helper.toast(this, coordinatorLayout, "Email field should not be empty");
            return false;
        }
        if (password_edt.getText().toString().trim().equals("")) {
            Helper.toast(this, coordinatorLayout, "Password field should not be empty");
            return false;
        }
        return true;
    }

    private void loginApi() {
        if (AppController.getInstance().isConnected()) {
            // Kept in a field so both listeners can dismiss it when the reply or the error comes
            // back.
            progressDialog = Helper.setProgressDailog(UserLoginActivity.this);
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_LOGIN,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("Status");
                                // Message is read before the status check, so a reply without it
                                // falls into the catch even when Status is "1", and no session is
                                // created.
                                String message = obj.getString("Message");

                                if (status.equals("1")) {
                                    SessionManager session = new SessionManager(UserLoginActivity.this);
                                    Intent i;
                                    // optString gives no exception when UserType is missing. Any
                                    // value other than "User", including an absent one, takes the
                                    // provider branch.
                                    if (obj.optString("UserType").equals("User")) {
                                        LoginModel loginModel = Perser.getLoginCradential(obj);
                                        session.createLoginSession(loginModel);
                                        i = new Intent(UserLoginActivity.this, MainActivity.class);
                                    } else {
                                        LoginModelProvider loginModelProvider = Perser.getLoginCradentialProvider(obj);
                                        session.createProLoginSession(loginModelProvider);
                                        i = new Intent(UserLoginActivity.this, ProviderMainActivity.class);
                                    }
                                    // Both home activities start at position "0".
                                    i.putExtra("selected_position", "0");
                                    startActivity(i);
                                    // Finishing keeps Back on the home screen from returning to
                                    // the login form.
                                    finish();
                                } else {
                                    Toast.makeText(UserLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A parse error shows nothing to the user, and only the dialog is
                                // dismissed below.
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(UserLoginActivity.this, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
            // The email is trimmed before sending but the password goes as typed, so leading or
            // trailing spaces in it are kept.
            smr.addStringParam("EmailId", email_edt.getText().toString().trim());
            smr.addStringParam("Password", password_edt.getText().toString());
            AppController.getInstance().addToRequestque(smr);
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}
