/*
 * Sends an emergency request for one service type together with a comment the user types. The
 * caller passes the category and type models in the intent, and onCreate shows the type name and
 * wires the send button. The button refuses a blank comment before it calls postApi. postApi posts
 * the user id, the category and type ids, the coordinates held in HomeFragment and the comment. A
 * reply with Status "1" shows its message and then opens MainActivity after a delay.
 */
package com.minovan.android.eculaw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.minovan.android.eculaw.model.UserServiceListModel;
import com.minovan.android.eculaw.model.UserServiceTypeModel;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.Helper;
import com.minovan.android.eculaw.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for help with the chosen service type, sending the comment the user types.
 */
public class HomeDetailsPostActivity extends AppCompatActivity {
    private UserServiceListModel userServiceListModel;
    private UserServiceTypeModel userServiceTypeModel;
    private EditText comment_edt;
    private Button send_btn;
    private CoordinatorLayout coordinatorLayout;
    private LoginModel loginModel;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_details_post);

        // Both extras are required. The category supplies the title and the service id, and the
        // type supplies the label and the type id.
        userServiceListModel = (UserServiceListModel) getIntent().getSerializableExtra("UserServiceListModel");
        userServiceTypeModel = (UserServiceTypeModel) getIntent().getSerializableExtra("UserServiceTypeListModel");
        // The session's LoginModel gives the UserId sent with the request.
        loginModel = new SessionManager(this).getUserDetails().get("loginCredentialModel");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(userServiceListModel.getService_Name());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.type_name_tv)).setText(userServiceTypeModel.getService_Type_Name());
        comment_edt = (EditText) findViewById(R.id.comment_edt);
        send_btn = (Button) findViewById(R.id.send_btn);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trim makes a comment of only spaces count as empty, so "   " is refused. The
                // text that is actually sent is not trimmed.
                if (comment_edt.getText().toString().trim().equals("")) {
                    Helper.toast(HomeDetailsPostActivity.this, coordinatorLayout, "Please enter your comment");
                } else {
                    postApi();
                }
            }
        });
    }

    private void postApi() {
        if (AppController.getInstance().isConnected()) {
            // The dialog returned here is kept in a field so that both the success listener and
            // the error listener can dismiss it.
            progressDialog = Helper.setProgressDailog(this);
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_PANIC,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // Status and Message are both required. If either is missing, the
                                // catch skips the message and the navigation, and only the dialog
                                // is dismissed.
                                String status = jObj.getString("Status");
                                String msg = jObj.getString("Message");
                                // The server's message is shown whatever the status, so a refusal
                                // reaches the user as well.
                                Helper.toast(HomeDetailsPostActivity.this, coordinatorLayout, msg);
                                if (status.equals("1")) {
                                    // As in HomeDetailsAdapter: the message stays visible for
                                    // 2000 ms, then the notifications tab opens.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent i = new Intent(HomeDetailsPostActivity.this, MainActivity.class);
                                            // The position is passed as a String, the same way the
                                            // login screen passes "0".
                                            i.putExtra("selected_position", "2");
                                            startActivity(i);
                                            // Closing this form keeps Back from returning to a
                                            // request that has already been sent.
                                            finish();
                                        }
                                    }, 2000);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(HomeDetailsPostActivity.this, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
            smr.addStringParam("UserId", loginModel.getUserId());
            smr.addStringParam("Emergency_Service", userServiceListModel.getService_Id());
            smr.addStringParam("Emergency_Service_Type", userServiceTypeModel.getService_Type_Id());
            // The coordinates are read from static fields on HomeFragment, so they are whatever
            // that fragment last stored.
            smr.addStringParam("Emergency_Lat", HomeFragment.latitide);
            smr.addStringParam("Emergency_Lng", HomeFragment.longitude);
            // Always "Normal" for requests made from this form.
            smr.addStringParam("Emergency_Type", "Normal");
            smr.addStringParam("Emergency_Comment", comment_edt.getText().toString());
            AppController.getInstance().addToRequestque(smr);
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}
