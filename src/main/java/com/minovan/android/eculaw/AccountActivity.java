/*
 * Shows the signed-in user's profile (picture, address, phone, email) from the stored session and
 * sends taps to the edit-profile, password, family, gallery and helpline screens. The login model
 * is read once in onCreate and shared by setValue and the logout path. Logging out goes through a
 * Yes/No dialog. On Yes, callstop_onsignal posts the user and player ids to the server and clears
 * the session only on a Status "1" reply, or at once when no login is stored.
 */
package com.minovan.android.eculaw;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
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
import com.minovan.android.eculaw.widget.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity {
    Toolbar toolbar;
    private CircularImageView pro_pic;
    /**
     * Read once from the session in onCreate and may be null. When it is null the profile rows
     * keep their layout contents and logout skips the server call.
     */
    private LoginModel loginCredentialModel;
    private HashMap<String, LoginModel> user;
    private SessionManager session;
    private TextView change_password_tv,subscription_tv,cart_tv,request,gallery,helpline,logout,addfamily;
    private TextView address,number,emaill;
    private ProgressDialog progressDialog;
    private LoginModel value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        session = new SessionManager(this);
        user = session.getUserDetails();
        // The session map is keyed by name, and only the loginCredentialModel entry is used here.
        loginCredentialModel = user.get("loginCredentialModel");

        // initi has to run before setValue, because setValue writes into the views that initi
        // binds.
        initi();
        if (loginCredentialModel != null) {
            setValue(loginCredentialModel);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        change_password_tv=(TextView)findViewById(R.id.change_password_tv);
        addfamily = (TextView)findViewById(R.id.addfamily);
        gallery = (TextView) findViewById(R.id.gallery);
        helpline = (TextView) findViewById(R.id.helpline);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here. The
        // Up arrow it enables is handled by the navigation listener below, which only closes this
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        logout=(TextView)findViewById(R.id.logout);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AccountActivity.this, EditProfileActivity.class);
                startActivity(intent);
            }
        });



        change_password_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AccountActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
       helpline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, HelpLineActivity.class);
                startActivity(intent);
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountActivity.this, GalleryActivity.class);
                startActivity(intent);
            }
        });

        // A logout tap only opens the confirmation dialog, and nothing is sent or cleared until
        // Yes is chosen.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aleartLogOut();
            }
        });

        addfamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(AccountActivity.this, FamilyActivity.class);
                startActivity(intent);
            }
        });




    }

    /**
     * Binds the picture and the three text rows that setValue fills, in the order address, phone,
     * email.
     */
    private void initi(){
        address =(TextView)findViewById(R.id.tvNumber1);
        number =(TextView)findViewById(R.id.tvNumber2);
        emaill =(TextView)findViewById(R.id.tvNumber3);
        pro_pic=(CircularImageView)findViewById(R.id.propic);

    }

    /**
     * Yes passes the dialog on to callstop_onsignal so it can be dismissed once the server accepts
     * the logout. No has an empty listener, so the dialog simply closes and the session stays as
     * it is.
     */
    public void aleartLogOut() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AccountActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.app_name));

        // Setting Dialog Message
        alertDialog.setMessage("Do you want to logout ?");

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callstop_onsignal(dialog);
              }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Posts userid, playerid and type to the server. The local session is cleared only after the
     * server answers Status "1", so a failed or refused call leaves the user logged in. With no
     * stored login there is nothing to tell the server, and the logout is only local.
     */
    private void callstop_onsignal(final DialogInterface dialog ) {
        // This null check comes before any use of getUserId or getPlayer_id below, so a missing
        // login cannot reach the request.
        if (loginCredentialModel == null) {
            session.logoutUser();
            startActivity(new Intent(AccountActivity.this, UserLoginActivity.class));
            finish();
            return;
        }
        if (AppController.getInstance().isConnected()) {
            // The spinner stays up while the request is in flight. The success, JSON-error and
            // network-error paths each dismiss it.
            progressDialog = Helper.setProgressDailog(AccountActivity.this);
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.SAVE_PLAERID_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("Status");
                        // Message is read only to require it. A reply without it throws here and
                        // goes to the catch, so the logout does not happen.
                        obj.getString("Message");
                        // Any other status falls through to the dismiss below, and the user stays
                        // on this screen.
                        if (status.equals("1")) {
                            session.logoutUser();
                            Intent i = new Intent(AccountActivity.this, UserLoginActivity.class);
                            // CLEAR_TOP removes any screens stacked above an existing
                            // UserLoginActivity, and finish() then drops this one, so Back does not
                            // return to the account screen.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            dialog.dismiss();
                            finish();

                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and no message is shown to the user.
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                    progressDialog.dismiss();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network or server errors leave the session untouched, so the user can try
                    // logging out again.
                    Toast.makeText(AccountActivity.this, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
            smr.addStringParam("userid", loginCredentialModel.getUserId());
            smr.addStringParam("playerid", loginCredentialModel.getPlayer_id());
            // The type value is always "0" for this call.
            smr.addStringParam("type", "0");
            // Volley runs the request in the background and calls the listeners above on the main
            // thread, which is why they can touch views and start activities.
            AppController.getInstance().addToRequestque(smr);
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            // The dialog only exists once a request has been started
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }


    }


    private void setValue(LoginModel model) {
        // The image is requested only for a non-empty URL. While it loads, and if loading fails,
        // Picasso shows demo_profile.
        if (model.getProfileImage() != null && !model.getProfileImage().isEmpty()) {

            Picasso.with(this)
                    .load(model.getProfileImage())
                    .placeholder(R.drawable.demo_profile)
                    .error(R.drawable.demo_profile)
                    .into(pro_pic);
        }

        address.setText(model.getAddress());
        number.setText(model.getPhone());
        emaill.setText(model.getEmailId());

    }




}
