/*
 * Start screen with two buttons. Signup opens UserRegistrationActivity. Login first logs a hash of
 * the app's signing certificates through getFbKeyHash and then opens UserLoginActivity.
 */
package com.minovan.android.eculaw;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EntryActivity extends AppCompatActivity {
private Button loginBtn,signupBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        loginBtn = (Button)findViewById(R.id.loginBtn);
        signupBtn = (Button)findViewById(R.id.signupBtn);


        setSupportActionBar(toolbar);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the app's signing key hash each time login is pressed, before the login screen
                // opens.
                getFbKeyHash("com.minovan.android.eculaw");
                Intent login = new Intent(EntryActivity.this,UserLoginActivity.class);
                startActivity(login);
            }
        });


        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signup = new Intent(EntryActivity.this,UserRegistrationActivity.class);
                startActivity(signup);
            }
        });


    }

    /**
     * For each signing certificate of the named package, takes a "SHA" digest (the Java standard
     * name for SHA-1) and Base64-encodes it. It logs the result both to Log.e and to standard
     * output. With Base64.DEFAULT the encoded text ends in a line break. If the package is not
     * found or the algorithm is missing, the exception is swallowed and nothing is logged.
     */
    public void getFbKeyHash(String packageName) {

        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // One hash is logged for each signature, so a package signed with several certificates
            // produces several lines.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("YourKeyHash :", keyHash);
                System.out.println("YourKeyHash: "+ keyHash);
            }

        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}
