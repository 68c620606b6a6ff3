/*
 * Sets up a toolbar whose up arrow finishes the activity, then parses the extra and fills in the
 * provider's name, a status sentence and the provider's picture. All JSON reads sit in one try
 * block, so a missing key stops the fill at that point and leaves the later views as the layout
 * defines them.
 */
package com.minovan.android.eculaw.serviceprovider;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovan.android.eculaw.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the provider assigned to one of the user's emergencies. The "detailsnotification" extra
 * is the JSON text of that EmergencyList item (sent by NotificationFragmentAdapter).
 */
public class ProviderPublicProfile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_public_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Service Provider");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whatever screen started this one instead of rebuilding a
                // parent.
                finish();
            }
        });

        TextView name_tv = (TextView) findViewById(R.id.name_tv);
        TextView status_tv = (TextView) findViewById(R.id.status_tv);
        ImageView profile_iv = (ImageView) findViewById(R.id.profile_iv);

        try {
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("detailsnotification"));
            name_tv.setText(jsonObject.getString("ServiceProvider_Name"));
            // For example, an Emergency_AStatus of accepted shows "Your request has been
            // accepted".
            status_tv.setText("Your request has been " + jsonObject.getString("Emergency_AStatus"));
            // Loaded only for a non-empty URL; otherwise the layout's demo picture stays.
            if (!jsonObject.getString("ServiceProvider_Image").equals("")) {
                Picasso.with(this).load(jsonObject.getString("ServiceProvider_Image"))
                        .placeholder(R.drawable.demo_profile)
                        .error(R.drawable.demo_profile)
                        .into(profile_iv);
            }
        } catch (JSONException e) {
            // The exception is only logged; the screen stays open with whatever was already filled
            // in.
            e.printStackTrace();
        }
    }
}
