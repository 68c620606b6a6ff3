/*
 * Collects a family member's name, phone and email, checks them, and posts them to the add-family
 * endpoint together with the signed-in user's id and the chosen country code. The save button runs
 * validation first, which both checks the input and copies the cleaned values into fields.
 * addfamily then sends those fields, so the two must run in that order. A reply that parses shows
 * its Message and replaces this screen with FamilyActivity.
 */
package com.minovan.android.eculaw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
import com.hbb20.CountryCodePicker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Add_FamilyActivity extends AppCompatActivity {
    private static final String TAG = "Add_FamilyActivity";
    TextView save_btn;
    private LoginModel loginCredentialModel;
    private HashMap<String, LoginModel> user;
    private SessionManager session;
    /**
     * Filled by validation and read by addfamily. pnumber is the space-stripped number that is
     * actually sent.
     */
    String userid,name,email,phonenumber,pnumber;
    EditText fname,fnumber,femail;
    Toolbar toolbar;
    View view;
    CountryCodePicker countryCodePicker;
    /**
     * Empty until validation reads it from the picker.
     */
    String C_Code="";
    LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__family);
        session = new SessionManager(this);
        user = session.getUserDetails();
        loginCredentialModel = user.get("loginCredentialModel");
        loadingDialog=new LoadingDialog(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Calls getUserId directly, so opening this screen needs a stored login.
        userid = loginCredentialModel.getUserId();
        Log.d(TAG, "userid++++++ " + userid);

        fname = (EditText) findViewById(R.id.fname);
        fnumber = (EditText) findViewById(R.id.fnumber);
        femail = (EditText) findViewById(R.id.femail);
        countryCodePicker = (CountryCodePicker)findViewById(R.id.ccp);
        countryCodePicker.registerCarrierNumberEditText(fnumber);
        save_btn = (TextView) findViewById(R.id.save_btn);
        // The activity's root content view, used as the anchor for Helper.toast messages.
        view = findViewById(android.R.id.content);

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validation()) {
                    addfamily();
                }
            }
        });


    }

    private void addfamily() {
        if (AppController.getInstance().isConnected()) {
            loadingDialog.showDialog();
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_ADD_FAMILY, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Status is read but not compared. A missing Status, Message, Name, Email
                        // or Phone key throws and goes to the catch. Any reply that has all five
                        // keys counts as done.
                        obj.getString("Status");
                        String message = obj.getString("Message");
                        obj.getString("Name");
                        obj.getString("Email");
                        obj.getString("Phone");

                        Toast.makeText(Add_FamilyActivity.this,message, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Add_FamilyActivity.this, FamilyActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a bad reply the form stays open with its input, so the user can press
                        // save again.
                        Helper.toast(Add_FamilyActivity.this, view, "Json error: " + e.getMessage());
                        loadingDialog.hideDialog();
                    }
                    loadingDialog.hideDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(Add_FamilyActivity.this, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    loadingDialog.hideDialog();
                }
            });

            // The phone number goes without its country code. The code is sent separately as
            // Country_Code, and Address is always sent empty.
            smr.addStringParam("UserId", userid);
            smr.addStringParam("Name", name);
            smr.addStringParam("Email", email);
            smr.addStringParam("Country_Code", C_Code);
            smr.addStringParam("Phone", pnumber);
            smr.addStringParam("Address", "");

            AppController.getInstance().addToRequestque(smr);

        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            loadingDialog.hideDialog();

        }

    }
    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern is tried.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private boolean validation() {
        phonenumber = fnumber.getText().toString().trim();
        // Only spaces are removed. For example, "98765 43210" becomes "9876543210", while
        // "98765-43210" keeps its dash.
        pnumber = phonenumber.replaceAll(" ","");
        name = fname.getText().toString().trim();
        email = femail.getText().toString().trim();
        C_Code = countryCodePicker.getSelectedCountryCode();
        Log.d(TAG,"C_Code: "+ C_Code);

        if(fname.getText().toString().trim().isEmpty()){
            Helper.toast(this, view, "Enter your Family member name");
            return false;
        }

        if (pnumber.isEmpty())
        {
            Helper.toast(this, view, "Please enter mobile number");
            return false;
        } else if (!pnumber.matches("[0-9]{10}")) {
            Helper.toast(this, view, "Please enter valid 10 digit phone number");
            return false;
        }

        // Checks that the field is not empty before checking the format, so each case gets its own
        // message. Only the first failing check is reported.
        if(femail.getText().toString().trim().isEmpty()){
            Helper.toast(this, view, "Please enter email id");
            return false;
        }

        if(!isValidEmail(femail.getText().toString().trim())){
            Helper.toast(this, view, "Please enter valid email id");
            return false;
        }
        return true;
    }

}
