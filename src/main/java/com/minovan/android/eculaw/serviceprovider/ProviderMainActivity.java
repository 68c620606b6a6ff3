package com.minovan.android.eculaw.serviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.util.SessionManager;

/**
 * The provider's home: hosts ProviderNotificationFragment (the provider's jobs), with menu
 * actions for the profile screen and for logging out.
 */
public class ProviderMainActivity extends AppCompatActivity {

    /**
     * Sent as "0" by ProviderEditProfileActivity. There is only one page here, so it selects
     * nothing; it is read only when present.
     */
    private String selected_position = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_main);

        if (getIntent().getStringExtra("selected_position") != null) {
            selected_position = getIntent().getStringExtra("selected_position");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Set before setSupportActionBar, else the manifest label replaces it.
        toolbar.setTitle("My Jobs");
        setSupportActionBar(toolbar);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProviderNotificationFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_provider, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                startActivity(new Intent(ProviderMainActivity.this, ProviderEditProfileActivity.class));
                return true;
            case R.id.action_logout:
                // Clears the session and starts EntryActivity.
                new SessionManager(this).logoutProvider();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
