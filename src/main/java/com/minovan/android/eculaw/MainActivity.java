/*
 * Hosts the bottom navigation and swaps one fragment at a time into the R.id.fragment container,
 * one for each of the home, nearby and notification items. The start tab comes from the
 * "selected_position" extra, read as a menu index, so other screens can reopen the activity on a
 * given tab; the home tab does this after a panic. The toolbar shows the session user's profile
 * picture and opens AccountActivity when tapped. A second back press within three seconds of the
 * first closes the activity.
 */
package com.minovan.android.eculaw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.util.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationView bottomNavigationView;
    private boolean flag = true;
    private ProgressDialog progressDialog;
    /**
     * Menu index kept as a string and parsed with Integer.valueOf in onCreate; it stays "0" unless
     * the extra overrides it.
     */
    private String selected_position = "0";
    private SessionManager session;
    private HashMap<String, LoginModel> user;
    private LoginModel loginCredentialModel;
    private TabLayout tabLayout;
    private ImageView profile_iv;
    MenuItem item;
    Menu menu;


    public static String lats, longs;
    /**
     * Set by the first back press and cleared 3000 ms later; a second press while it is set
     * finishes the activity.
     */
    private Boolean exit = false;
    public static final int RequestPermissionCode_main = 3;


    /*
     * Called when the Activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        session = new SessionManager(this);
        user = session.getUserDetails();
        loginCredentialModel = user.get("loginCredentialModel");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // getExtras() is dereferenced directly, so every intent that starts this activity must
        // carry an extras bundle. If the key is absent, the index stays "0".
        if (getIntent().getExtras().getString("selected_position") != null) {
            selected_position = getIntent().getExtras().getString("selected_position");
        }
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        profile_iv = (ImageView) toolbar.findViewById(R.id.profile_iv);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);

        // The profile picture is loaded only when the session holds a login model; otherwise
        // profile_iv keeps whatever the layout gives it.
        if (loginCredentialModel != null) {
            setValue(loginCredentialModel);
        }

        profile_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AccountActivity.class));
            }
        });

        if (bottomNavigationView != null) {
            // Opens the start tab before the listener is set. The index must be a number below the
            // menu's item count; for example, "2" picks the third item.
            selectFragment(bottomNavigationView.getMenu().getItem(Integer.valueOf(selected_position)));

            bottomNavigationView.setOnNavigationItemSelectedListener
                    (new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                            selectFragment(item);
                            // The checked mark comes from selectFragment's own setChecked call.
                            return false;
                        }
                    });
        }
    }


    /**
     * Each call builds a new fragment and replaces the container's content, so the tab's state
     * starts over. An item id with no matching case is only marked checked.
     */
    protected void selectFragment(MenuItem item) {

        item.setChecked(true);

        switch (item.getItemId()) {

            case R.id.navigation_home:
                tabLayout.setVisibility(View.GONE);
                HomeFragment homefragment = new HomeFragment();
                replaceFragment(homefragment);
                break;
            case R.id.navigation_nearby:
                // The nearby fragment receives the tab layout, and its visibility is not changed
                // here; the other two tabs hide it.
                NearByMapFragment nearByMapFragment = new NearByMapFragment(tabLayout);
                replaceFragment(nearByMapFragment);
                break;
            case R.id.navigation_notifications:
                tabLayout.setVisibility(View.GONE);
                NotificationFragment notificationFragment = new NotificationFragment();
                replaceFragment(notificationFragment);

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The home tab (HomeFragment) adds the shop action itself.
        return true;
    }


    private void replaceFragment(Fragment fragment) {

        // No back stack entry is added, so back presses never return to an earlier tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    private void setValue(LoginModel loginModel) {

        // Skips Picasso for a null or empty URL; otherwise the demo image shows while the picture
        // loads and if loading fails.
        if (loginModel.getProfileImage() != null && !loginModel.getProfileImage().isEmpty()) {
            Picasso.with(this).load(loginModel.getProfileImage())
                    .placeholder(R.drawable.demo_profile)
                    .error(R.drawable.demo_profile)
                    .into(profile_iv);
        }
    }

   @Override
   public void onBackPressed() {
       if (exit) {
           finish(); // finish activity
       } else {

           Toast.makeText(this, "Press Back again to Exit.",
                   Toast.LENGTH_SHORT).show();
           exit = true;
           // 3 * 1000 = 3000 ms: a second back press within 3 seconds of the first finishes the
           // activity.
           new Handler().postDelayed(new Runnable() {

               @Override
               public void run() {
                   exit = false;
               }
           }, 3 * 1000);

       }

   }
}
