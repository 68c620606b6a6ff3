package com.minovan.android.eculaw.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.minovan.android.eculaw.EntryActivity;
import com.minovan.android.eculaw.MainActivity;
import com.minovan.android.eculaw.UserLoginActivity;
import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.model.LoginModelProvider;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Shared preferences file name
    private static final String PREF_NAME = "SOSPref";
    // Check for login
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String IS_LOGIN_PRO = "IsLoggedProIn";
    private static final String CHECK_LOGIN_PRO = "checkLoggedProIn";


    private static final String Player_ID = "playerid";
    public static final String KEY_STATUS = "status";

    public static final String Login_Credential_Model = "loginCredentialModel";
    public static final String Login_Credential_Model_Provider = "loginCredentialModelProvider";


    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        connectionDetector = new ConnectionDetector(context);

    }
    public void createLoginSession(LoginModel loginModel) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        Gson gson = new Gson();
        String json = gson.toJson(loginModel);
        editor.putString(Login_Credential_Model, json);
        editor.commit();
    }

    public void createProLoginSession(LoginModelProvider loginModel) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN_PRO, true);
        Gson gson = new Gson();
        String json = gson.toJson(loginModel);
        editor.putString(Login_Credential_Model_Provider, json);
        editor.commit();
    }


    public void createProLoginSessionNew(LoginModel loginModel) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN_PRO, true);
        Gson gson = new Gson();
        String json = gson.toJson(loginModel);
        editor.putString(Login_Credential_Model_Provider, json);
        editor.commit();
    }


    public void createLoginSessionNew(LoginModelProvider loginModel) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        Gson gson = new Gson();
        String json = gson.toJson(loginModel);
        editor.putString(Login_Credential_Model, json);
        editor.commit();
    }


    public void SaveplaerID(String id) {
        // Store the player id
        editor.putString(Player_ID, id);
        // commit changes
        editor.commit();
    }

    public void Saveplogin(String id) {
        // Store the provider login check value
        editor.putString(CHECK_LOGIN_PRO, id);
        // commit changes
        editor.commit();
    }


    public void checkLogin() {
        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, UserLoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
        } else {
            // user is logged in redirect him to Main Activity
            Intent i = new Intent(_context, MainActivity.class);
            // MainActivity reads its extras without a null check; "0" is the home tab
            i.putExtra("selected_position", "0");
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Main Activity
            _context.startActivity(i);
        }

    }

    /**
     * Get stored session data
     **/
    public HashMap<String, LoginModel> getUserDetails() {
        Gson gson = new Gson();
        String json = pref.getString(Login_Credential_Model, null);
        LoginModel loginModel = gson.fromJson(json, LoginModel.class);
        //use a hashmap to store user credentials
        HashMap<String, LoginModel> user = new HashMap<String, LoginModel>();
        user.put(Login_Credential_Model, loginModel);
        return user;
    }
    public HashMap<String, LoginModelProvider> getProviderDetails() {
        Gson gson = new Gson();
        String json = pref.getString(Login_Credential_Model_Provider, null);
        LoginModelProvider loginModel = gson.fromJson(json, LoginModelProvider.class);
        //use a hashmap to store user credentials
        HashMap<String, LoginModelProvider> user = new HashMap<String, LoginModelProvider>();
        user.put(Login_Credential_Model_Provider, loginModel);
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        editor.clear();
        editor.commit();
        Intent i = new Intent(_context, EntryActivity.class);
        // Closing all the Activities from stack
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Entry Activity
        _context.startActivity(i);
    }

    public void logoutProvider() {
        editor.clear();
        editor.commit();
        Intent i = new Intent(_context, EntryActivity.class);
        // Closing all the Activities from stack
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Entry Activity
        _context.startActivity(i);
    }

    public void reMoveFilterData() {
        editor.remove("ModelClass");
        editor.commit();
    }

    // Get Login State
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    // Get Login State
    public boolean isProLogIn() {
        return pref.getBoolean(IS_LOGIN_PRO, false);
    }


    private ConnectionDetector connectionDetector;

    public void aleartLogin() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
        alertDialog.setTitle("Shegetmoney");
        alertDialog.setMessage("Please login to proceed. Do you want to login ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(_context, UserLoginActivity.class);
                        _context.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    public void aleartLogOut() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
        alertDialog.setTitle("Shegetmoney");
        alertDialog.setMessage("Do you want to logout ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutUser();
                        Intent intent = new Intent(_context, UserLoginActivity.class);
                        _context.startActivity(intent);
                        dialog.dismiss();
                        Toast.makeText(_context, "Logout Successfully", Toast.LENGTH_SHORT).show();
                        ((Activity) _context).finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    public static String uRlEncoder(String url) {
        String urlEncoded = "";
        try {
            urlEncoded = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncoded;
    }


}
