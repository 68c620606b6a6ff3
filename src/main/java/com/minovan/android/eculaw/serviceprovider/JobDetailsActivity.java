/*
 * Displays one emergency job to a service provider, built from a JSON string passed in the intent
 * extra "detailsnotification". The screen shows the requester's contact details and a map with the
 * provider's live position and the emergency location, and the provider can call, accept or
 * reject. onCreate runs iniTView, which parses the extra, fills the views, wires the buttons and,
 * for an "Assigned" job, starts a two-minute countdown. Once fine-location permission is granted,
 * the map fragment calls onMapReady, which parses the extra again, shows or hides the
 * accept/reject bar and starts location updates that redraw the map. Accepting, rejecting and the
 * countdown's end each post the emergency id and the provider's user id; a server status of "1"
 * closes the screen, and onDestroy cancels the countdown and stops location updates.
 */
package com.minovan.android.eculaw.serviceprovider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.minovan.android.eculaw.LoadingDialog;
import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.model.LoginModelProvider;
import com.minovan.android.eculaw.other.MySupportMapFragment;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.Helper;
import com.minovan.android.eculaw.util.SessionManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.picasso.Picasso;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the map fragment can hand its GoogleMap back to onMapReady once
 * permission is granted.
 */
public class JobDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private Toolbar toolbar;
    private TextView address, username, phone_tv, email_tv;
    private GoogleMap mMap;
    private ImageView image;
    /**
     * Zero means unknown: both stay 0 when the JSON gives an empty string, and the map only draws
     * the emergency marker and line when both are non-zero.
     */
    private double emergencyLat = 0, emergencyLng = 0;
    ImageView call_btn;
    String phonenumber;
    View view;
    private RelativeLayout action_rl;
    private Button accept_btn;
    private Button delete_btn;
    private TextView location_tv;
    private SessionManager session;
    private LoginModelProvider loginCredentialModel;
    private HashMap<String, LoginModelProvider> user;
    /**
     * Stays empty if parsing fails before the id is read, and in that case accept and reject post
     * an empty Emergency_Id.
     */
    private String Emergenyid = "";
    /**
     * Only assigned when the job status is "Assigned", so every other status leaves it null.
     */
    private CountDownTimer countDownTimer;
    TextView countdownText;
    private TextView job_status_tv;
    String detailsnotification;
    LoadingDialog loadingDialog;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);
        // A single dialog is shared by accept and reject, each of which shows it before its
        // request and hides it on every outcome.
        loadingDialog = new LoadingDialog(this);
        iniTView();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The map is set up only after fine location is granted. If it is denied, onMapReady never
        // runs, so there are no location updates and the accept/reject bar keeps the visibility it
        // has in the layout.
        TedPermission.
                with(this).
                setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        MySupportMapFragment mapFragment = (MySupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map);
                        mapFragment.getMapAsync(JobDetailsActivity.this);
                        if (mapFragment != null) {
                            // Keep the scroll view from stealing touch gestures meant for the map
                            mapFragment.setListener(new MySupportMapFragment.OnTouchListener() {
                                @Override
                                public void onTouch() {
                                    scrollView.requestDisallowInterceptTouchEvent(true);
                                }
                            });
                        }

                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {


                    }
                })
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The same extra is parsed again here because this callback runs later and independently
        // of iniTView.
        detailsnotification = getIntent().getStringExtra("detailsnotification");
        try {
            JSONObject jsonObject = new JSONObject(detailsnotification);
            Emergenyid = jsonObject.getString("Emergency_Id");
            // An empty coordinate string leaves its coordinate at 0. A missing key makes getString
            // throw JSONException, which skips the rest of this block.
            if (!jsonObject.getString("Emergency_Lat").equals("")) {
                emergencyLat = Double.parseDouble(jsonObject.optString("Emergency_Lat"));
            }
            if (!jsonObject.getString("Emergency_Lng").equals("")) {
                emergencyLng = Double.parseDouble(jsonObject.optString("Emergency_Lng"));
            }
            // Only an "Assigned" job shows the accept/reject bar, which matches the jobs that get
            // a countdown in iniTView.
            if (jsonObject.getString("Emergency_AStatus").equals("Assigned")) {
                action_rl.setVisibility(View.VISIBLE);
            } else {
                action_rl.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mMap = googleMap;
        // Each call registers a new location listener on SmartLocation, and onDestroy is where
        // updates are stopped.
        if (mMap != null) {
            SmartLocation.with(this).location().start(new OnLocationUpdatedListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onLocationUpdated(Location location) {

                    // Each fix replaces the marks of the one before
                    mMap.clear();
                    // Mark the provider's position and, if known, the emergency location joined by a line
                    mMap.setMyLocationEnabled(true);
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                            .title(Helper.distance(location.getLatitude(), location.getLongitude(), emergencyLat, emergencyLng) + " km"));
                    // The camera recentres on the provider at zoom level 9 after every fix, so any
                    // panning or zooming the user did is undone by the next update.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 9));
                    // A real coordinate of exactly 0 is treated the same as a missing one, so such
                    // a point is never drawn.
                    if (emergencyLat != 0 && emergencyLng != 0) {
                        mMap.addMarker(new MarkerOptions().position(new LatLng(emergencyLat, emergencyLng))
                                .title(Helper.distance(location.getLatitude(), location.getLongitude(), emergencyLat, emergencyLng) + " km"));
                        mMap.addPolyline(new PolylineOptions()
                                .add(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(emergencyLat, emergencyLng))
                                .width(9)
                                .color(Color.RED));
                    }
                }
            });

        }
    }

    /**
     * Finds the views, loads the logged-in provider, fills the job fields from the intent JSON and
     * wires the call, accept and reject buttons, all on the UI thread during onCreate.
     */
    private void iniTView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        view = findViewById(android.R.id.content);
        session = new SessionManager(this);
        user = session.getProviderDetails();
        // The provider model stored under this key supplies the ServiceProvider_UserId posted by
        // acceptasynch and rejectasynch.
        loginCredentialModel = user.get("loginCredentialModelProvider");
        scrollView = findViewById(R.id.scrollView);
        action_rl = (RelativeLayout) findViewById(R.id.fab);
        loginCredentialModel.getUserId();
        delete_btn = (Button) findViewById(R.id.delete_btn);
        accept_btn = (Button) findViewById(R.id.accept_btn);
        toolbar.setTitle("Job Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        address = (TextView) findViewById(R.id.compant_name_tv);
        username = (TextView) findViewById(R.id.job_name_tv);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        email_tv = (TextView) findViewById(R.id.email_tv);
        location_tv = (TextView) findViewById(R.id.location_tv);
        image = (ImageView) findViewById(R.id.image);
        call_btn = (ImageView) findViewById(R.id.call_btn);
        countdownText = findViewById(R.id.countdownText);
        job_status_tv = (TextView) findViewById(R.id.job_status_tv);
        // The emergency coordinates are parsed here too, because the address lookup below needs
        // them before the map is ready; so is Emergenyid, which accept, reject and the countdown
        // send even if the map never loads.
        detailsnotification = getIntent().getStringExtra("detailsnotification");
        try {
            JSONObject jsonObject = new JSONObject(detailsnotification);
            Emergenyid = jsonObject.getString("Emergency_Id");
            if (!jsonObject.getString("Emergency_Lat").equals("")) {
                emergencyLat = Double.parseDouble(jsonObject.optString("Emergency_Lat"));
            }
            if (!jsonObject.getString("Emergency_Lng").equals("")) {
                emergencyLng = Double.parseDouble(jsonObject.optString("Emergency_Lng"));
            }
            // Each getString throws on a missing key, so one absent field skips every field after
            // it, including the image and the countdown start.
            username.setText(jsonObject.getString("User_Name"));
            phone_tv.setText(jsonObject.getString("User_Phone"));
            phonenumber = jsonObject.getString("User_Phone");
            job_status_tv.setText(jsonObject.getString("Emergency_AStatus"));
            email_tv.setText(jsonObject.getString("User_Email"));
            // The Geocoder lookup runs here with the coordinates parsed just above, and gives an
            // empty string when they were not set or nothing is found.
            address.setText(getCompleteAddressString(emergencyLat, emergencyLng));
            // An empty Service_Name falls back to Emergency_Type for the label.
            if (jsonObject.getString("Service_Name").equals("")) {
                location_tv.setText(jsonObject.getString("Emergency_Type"));
            } else {
                location_tv.setText(jsonObject.getString("Service_Name"));
            }
            // With an empty image URL the ImageView keeps the drawable set in the layout;
            // otherwise demo_profile is shown while loading and again if loading fails.
            if (!jsonObject.getString("User_Image").equals("")) {
                Picasso
                        .with(this)
                        .load(jsonObject.getString("User_Image"))
                        .error(R.drawable.demo_profile)
                        .placeholder(R.drawable.demo_profile)
                        .into(image);
            }

            // An assigned job must be answered within two minutes
            if (jsonObject.getString("Emergency_AStatus").equals("Assigned")) {
                // 2 * 60 * 1000 = 120000 ms, so with a 1000 ms tick the first text shown is about
                // "00:01:59".
                startTimer(2 * 60 * 1000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TedPermission.
                        with(JobDetailsActivity.this).
                        setPermissionListener(new PermissionListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onPermissionGranted() {
                                // ACTION_CALL dials phonenumber directly, without the dialer's
                                // confirmation, which is why CALL_PHONE is requested on every tap.
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenumber));
                                startActivity(callIntent);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        })
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.CALL_PHONE)
                        .check();
            }
        });
        accept_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops the countdown from firing an automatic reject while the
                // accept request is still pending.
                stopCountdown();
                acceptasynch(Emergenyid);
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled here too, so a manual reject is not followed by a second one from the
                // timer.
                stopCountdown();
                rejectasynch(Emergenyid);
            }
        });

    }

    private void startTimer(int countMillis) {
        // Ticks once per second and updates countdownText on each tick.
        countDownTimer = new CountDownTimer(countMillis, 1000) {

            public void onTick(long millisUntilFinished) {
                // Hours, then minutes minus the whole hours, then seconds minus the whole minutes.
                // For example, 119500 ms gives 0 h, 1 min and 119 − 60 = 59 s, shown as
                // "00:01:59".
                String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                countdownText.setText(hms);
            }

            // Unanswered jobs are rejected automatically
            public void onFinish() {
                countdownText.setText("TIME'S UP!!");
                // Sends the same request as the reject button. If the server refuses it, the
                // screen stays on "TIME'S UP!!" and the timer is not restarted.
                rejectasynch(Emergenyid);
            }
        }.start();
    }

    /**
     * The timer exists only when the job was "Assigned", hence the null check.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onFinish from posting a reject after the screen has closed.
        // Stopping SmartLocation ends the updates started in onMapReady.
        stopCountdown();
        SmartLocation.with(this).location().stop();
        super.onDestroy();
    }

    /**
     * Asks the Geocoder for at most one address and joins its lines, each followed by a newline.
     * It returns "" when the result is null or when any exception is thrown, which includes an
     * empty list failing at get(0).
     */
    private String getCompleteAddressString(double latitude, double longitude) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // getMaxAddressLineIndex is inclusive, hence <=. When it returns -1 the loop does
                // not run and the address is an empty string.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.w("My Current loction", strReturnedAddress.toString());
            } else {
                Log.w("My Current loction", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("My Current loction", "Canont get Address!");
        }
        return strAdd;
    }

    /**
     * Shows the dialog, then posts a multipart request to URL_ACCEPT_NOTIFICATION only when
     * AppController reports a connection. The response is handled later by the listener, not by
     * this method.
     */
    private void acceptasynch(String ID) {
        loadingDialog.showDialog();
        if (AppController.getInstance().isConnected()) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_ACCEPT_NOTIFICATION, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("Status");
                        String message = jsonObject.getString("Message");
                        // The status is compared as the string "1". On success the toast is shown
                        // and the screen closes; otherwise the server message is shown and the
                        // screen stays open with its buttons.
                        if (status.equals("1")) {

                            Toast.makeText(JobDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(JobDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.hideDialog();
                    }
                    // Reached after both success and failure. When JSON parsing fails it follows
                    // the hide in the catch, so the dialog is hidden either way.
                    loadingDialog.hideDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley failure shows a generic message and leaves the screen open so the
                    // provider can try again.
                    Toast.makeText(JobDetailsActivity.this, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    loadingDialog.hideDialog();
                }
            });
            // The server receives the job and provider identifiers as plain string parts of the
            // multipart body.
            smr.addStringParam("Emergency_Id", ID);
            smr.addStringParam("ServiceProvider_UserId", loginCredentialModel.getUserId());
            AppController.getInstance().addToRequestque(smr);
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            loadingDialog.hideDialog();
        }
    }

    /**
     * Same flow as acceptasynch but posts to URL_REJECT_NOTIFICATION_PROVIDER. It is called by
     * both the reject button and the countdown's onFinish.
     */
    private void rejectasynch(String ID) {
        loadingDialog.showDialog();
        if (AppController.getInstance().isConnected()) {
            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Constants.URL_REJECT_NOTIFICATION_PROVIDER, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("Status");
                        String message = jsonObject.getString("Message");
                        // A status of "1" closes the screen. Any other status leaves it open with
                        // the server's message, so a rejected job can still be answered from the
                        // remaining buttons.
                        if (status.equals("1")) {
                            Toast.makeText(JobDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(JobDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.hideDialog();
                    }
                    loadingDialog.hideDialog();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(JobDetailsActivity.this, "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                    loadingDialog.hideDialog();
                }
            });
            smr.addStringParam("Emergency_Id", ID);
            smr.addStringParam("ServiceProvider_UserId", loginCredentialModel.getUserId());
            AppController.getInstance().addToRequestque(smr);
        } else {
            // Without a connection nothing is sent. When this follows the countdown's end, no
            // reject reaches the server because the timer does not fire again.
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            loadingDialog.hideDialog();
        }
    }


}
