/*
 * Collects a new user's registration details on one screen, checks them, and posts them with an
 * optional profile photo as a multipart form to the registration URL. onCreate wires the views,
 * prefills name, email and photo from intent extras, and starts location updates. Those updates
 * fill latitide and longitude and, while the address field is empty, look up an address to fill
 * the address fields. The photo picker leaves a URI in profile_pic_uri through onActivityResult.
 * Submit runs validation and then imageUpload, which reads every field together with the shared
 * coordinates and URI. Network callbacks post back to the main thread, which closes the dialog and
 * either opens the login screen with a cleared task or shows the server's message.
 */
package com.minovan.android.eculaw;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.Helper;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mvc.imagepicker.ImagePicker;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import id.zelory.compressor.Compressor;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistrationActivity extends AppCompatActivity {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both places
     * must keep using this same value or the grant is never handled.
     */
    public static final int RequestPermissionCodess = 3;
    private EditText first_name_edt, last_name_edt, mobile_edt, email_edt, password_edt, address_edt, country_edt, city_edt, state_edt, zip_edt, user_type_edt;
    private LinearLayout il_sate, parent_ll;
    private CoordinatorLayout coordinatorLayout;
    private ImageView profile_pic_edit_iv, profile_iv;
    private Button submit_btn;
    private TextView show;
    /**
     * Written on the network thread with the response text, then read by the runnable posted to
     * the main thread, so it must be set before the post.
     */
    private String body;
    private ProgressDialog progressDialog;
    /**
     * Sent as the Lat and Lng form parts. They stay "0.0" until the first location update arrives,
     * so a submit before any fix sends these defaults.
     */
    private String latitide = "0.0", longitude = "0.0";
    /** The listener started before the permission was answered; a grant starts it again. */
    private OnLocationUpdatedListener locationListener;
    /**
     * Set only when the picker returns a bitmap. A non-null value makes imageUpload take the
     * branch that adds a Photo part.
     */
    private Uri profile_pic_uri;
    private File profile_pic_file;
    /**
     * Holds the last geocoder result list and is overwritten by each lookup.
     */
    private List<Address> addresse;
    /**
     * Tracks the toggle on the show view. While false, a tap applies PasswordTransformationMethod
     * and sets it true; while true, a tap applies HideReturnsTransformationMethod and sets it
     * false.
     */
    private boolean flag1 = false;
    /**
     * Filled from the FNAME, LNAME, FEMAI and FPROFILE extras. They stay null when the activity
     * starts without extras.
     */
    String fname, lname, femail, profileurl;

    public static boolean isValidEmail(CharSequence target) {

        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * String.matches needs the whole text to be exactly ten digits. "0123456789" passes, while
     * "+10123456789" or a number containing spaces fails.
     */
    String MobilePattern = "[0-9]{10}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImagePicker.setMinQuality(600, 600);
        first_name_edt = (EditText) findViewById(R.id.first_name_edt);
        parent_ll = (LinearLayout) findViewById(R.id.parent_ll);
        last_name_edt = (EditText) findViewById(R.id.last_name_edt);
        mobile_edt = (EditText) findViewById(R.id.mobile_edt);
        email_edt = (EditText) findViewById(R.id.email_edt);
        password_edt = (EditText) findViewById(R.id.password_edt);
        city_edt = (EditText) findViewById(R.id.city_edt);
        zip_edt = (EditText) findViewById(R.id.zip_edt);
        address_edt = (EditText) findViewById(R.id.address_edt);
        country_edt = (EditText) findViewById(R.id.country_edt);
        user_type_edt = (EditText) findViewById(R.id.user_type_edt);
        state_edt = (EditText) findViewById(R.id.state_edt);
        profile_pic_edit_iv = (ImageView) findViewById(R.id.profile_pic_edit_iv);
        profile_iv = (ImageView) findViewById(R.id.profile_iv);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        show = (TextView) findViewById(R.id.show);
        // A missing key gives null from getStringExtra, and setText(null) shows an empty field, so
        // partial extras still prefill safely field by field.
        if (getIntent().getExtras() != null) {
            Intent i = getIntent();
            fname = i.getStringExtra("FNAME");
            lname = i.getStringExtra("LNAME");
            femail = i.getStringExtra("FEMAI");
            profileurl = i.getStringExtra("FPROFILE");
            first_name_edt.setText(fname);
            last_name_edt.setText(lname);
            email_edt.setText(femail);
            // Picasso is asked to load only a non-null, non-empty URL. The user icon is shown
            // while loading and also when the load fails.
            if (!(profileurl == null || profileurl.equalsIgnoreCase(""))) {
                Picasso.with(this)
                        .load(profileurl)
                        .placeholder(R.drawable.usericon)
                        .error(R.drawable.usericon)
                        .into(profile_iv);
            }
        }

        setSupportActionBar(toolbar);
        // getSupportActionBar returns a bar only after setSupportActionBar above, so these two
        // calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        profile_pic_edit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only after WRITE_EXTERNAL_STORAGE is granted. On denial the
                // empty callback does nothing more, and the library shows the denied message.
                TedPermission.with(UserRegistrationActivity.this)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // Replaces the process-wide VM policy with one built from an empty
                                // builder, so no VM checks are enabled from here on, for this pick
                                // and everything after it.
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                ImagePicker.pickImage(UserRegistrationActivity.this, "Select your image:");
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            }
                        })
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validation shows a message for the first failing field and returns false, so
                // nothing is sent and no dialog is opened.
                if (validation()) {
                    try {
                        // Exceptions from path lookup, compression or building the request close
                        // the dialog and are reported, and no request is sent.
                        imageUpload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Relies on imageUpload having assigned progressDialog as its first step,
                        // before any step that can throw.
                        progressDialog.dismiss();
                        Toast.makeText(UserRegistrationActivity.this, "Something wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility toggle works only when the password field has text; otherwise the
                // user is asked to enter one and flag1 is left unchanged.
                if (!password_edt.getText().toString().equals("")) {
                    if (flag1) {
                        flag1 = false;
                        password_edt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        show.setBackgroundResource(R.drawable.ic_visibility_off_black_24dp);
                    } else {
                        flag1 = true;
                        password_edt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        show.setBackgroundResource(R.drawable.ic_visibility_black_24dp);
                    }
                } else {
                    Helper.toast(UserRegistrationActivity.this, coordinatorLayout, "Please enter password");
                }
            }
        });

        parent_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideKeyboard(UserRegistrationActivity.this);
            }
        });
        // The user type field is filled from a menu, and its text is later sent as the Type form
        // part.
        user_type_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserTypePopup(user_type_edt);
            }
        });

        // Both branches register an almost identical listener. Only the else branch stores it in
        // locationListener, which a later grant restarts, so when permission is already granted
        // locationListener stays null.
        if (checkPermission()) {
            SmartLocation.with(this).location()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            // Coordinates are kept as decimal strings, so 12.5 becomes "12.5" and
                            // a coordinate of exactly 0 becomes "0.0", the same text as the
                            // default.
                            latitide = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                            Helper.toast(UserRegistrationActivity.this, coordinatorLayout, "Lat - " + String.valueOf(location.getLatitude() + " Lng - " + String.valueOf(location.getLongitude())));
                            // This skips geocoding when either value is exactly "0.0". A real fix
                            // that lies exactly on the equator or the prime meridian is therefore
                            // never turned into an address. Once the address field holds text,
                            // later fixes leave the typed or found address alone.
                            if (!latitide.equals("0.0") && !longitude.equals("0.0") && address_edt.getText().toString().isEmpty()) {
                                try {
                                    // A geocoder IOException is only printed, leaving the address
                                    // fields as they were. Later updates retry for as long as the
                                    // address field stays empty.
                                    getstraddress(location.getLatitude(), location.getLongitude());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            // The permission request does not wait for the user's answer. Location updates start
            // straight away in either case, and a later grant starts them again.
            requestPermission();
            // The listener is stored in locationListener at the moment it is started, so
            // onRequestPermissionsResult can start the same object again.
            SmartLocation.with(this).location()
                    .start(locationListener = new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            latitide = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                            Helper.toast(UserRegistrationActivity.this, coordinatorLayout, "Lat - " + String.valueOf(location.getLatitude() + " Lng - " + String.valueOf(location.getLongitude())));

                            if (!latitide.equals("0.0") && !longitude.equals("0.0") && address_edt.getText().toString().isEmpty()) {
                                try {
                                    getstraddress(location.getLatitude(), location.getLongitude());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping updates before super.onDestroy keeps the listeners from writing to views or
        // coordinates after the screen is gone.
        SmartLocation.with(this).location().stop();
        super.onDestroy();
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked, so a coarse-only grant counts as not granted.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(UserRegistrationActivity.this, ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The call returns at once; the user's answer arrives later in onRequestPermissionsResult
        // with RequestPermissionCodess.
        ActivityCompat.requestPermissions(UserRegistrationActivity.this, new String[]{ACCESS_FINE_LOCATION}, RequestPermissionCodess);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case RequestPermissionCodess:
                // Android delivers an empty grantResults array when the request is cancelled, and
                // that case leaves everything unchanged. Only the first entry matters because just
                // one permission is asked for.
                if (grantResults.length > 0) {
                    boolean locationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (locationPermission) {
                        Toast.makeText(UserRegistrationActivity.this, "Permission Granted", Toast.LENGTH_LONG).show();
                        // Restarts updates with the listener saved in onCreate, so the same
                        // coordinate and address handling applies after the grant.
                        SmartLocation.with(this).location().start(locationListener);
                    } else {
                        Toast.makeText(UserRegistrationActivity.this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null bitmap leaves the earlier profile_pic_uri and image in place, so cancelling a
        // second pick keeps the first photo.
        Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
        if (bitmap != null) {
            profile_iv.setImageBitmap(bitmap);
            // This URI is what imageUpload later turns into a file path, compresses and uploads.
            profile_pic_uri = Helper.getImageUri(this, bitmap);
        }
        // The stream is used only to report whether the pick worked, and it is closed at once. A
        // failure to close is ignored.
        InputStream inputStream = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
        if (inputStream != null) {
            Helper.toast(this, coordinatorLayout, "Perfect!");
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        } else {
            Helper.toast(this, coordinatorLayout, "Failed to get input stream!");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Names, email, password, country
     * and state are trimmed before checking, so "  " fails for them, while city, zip and address
     * are not trimmed, so a single space passes those three.
     */
    private boolean validation() {

        if (first_name_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter first name");
            return false;
        }

        if (last_name_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter Last name");
            return false;
        }
        if (email_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter email id");
            return false;
        }
        if (!isValidEmail(email_edt.getText().toString().trim())) {
            Helper.toast(this, coordinatorLayout, "Please enter valid email id");
            return false;
        }

        if (mobile_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter mobile number");

            return false;
        }
        // The pattern is tested on untrimmed text, so " 0123456789" passes the emptiness check
        // above but fails here.
        if (!mobile_edt.getText().toString().matches(MobilePattern)) {
            Helper.toast(this, coordinatorLayout, "Please enter valid 10 digit phone number");
            return false;
        }
        if (password_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter password");
            return false;
        }

        // Length is measured after trimming: "  abc  " counts as 3 characters and is rejected,
        // while "abcdef" passes.
        if (password_edt.getText().toString().trim().length() < 6) {
            Helper.toast(this, coordinatorLayout, "Password cannot be less than 6 characters!");

            return false;
        }

        if (country_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter Country name");
            return false;
        }

        if (state_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter county/State name");
            return false;
        }

        if (city_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter your City");
            return false;
        }

        if (zip_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter your Zip code");
            return false;
        }

        if (address_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter your address");
            return false;
        }

        return true;
    }

    /**
     * Anchors a popup from the country menu to the given field and copies the picked item's title
     * into it.
     */
    private void showCountryPopup(final EditText edt) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(UserRegistrationActivity.this, edt);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.menu_country_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                edt.setText(item.getTitle());
                return true;
            }
        });
        popup.show(); //showing popup menu
    }

    /**
     * The popup is anchored to the given field, and the picked item's title replaces the field's
     * text. Returning true marks the click as handled.
     */
    private void showUserTypePopup(final EditText edt) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(UserRegistrationActivity.this, edt);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.user_type_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                edt.setText(item.getTitle());
                return true;
            }
        });
        popup.show(); //showing popup menu
    }

    /**
     * Shows the dialog, builds one of two form bodies that differ only by the Photo part, and
     * enqueues the request. Path lookup, compression and content-type lookup can throw before
     * enqueue, leaving the caller to close the dialog.
     */
    private void imageUpload() throws Exception {
        // The dialog is dismissed inside the network callbacks, or by the submit handler when an
        // exception is thrown before enqueue.
        progressDialog = Helper.setProgressDailog(UserRegistrationActivity.this);

        RequestBody requestBody;
        if (profile_pic_uri != null) {
            // The picked URI is turned into a file path, and Compressor writes a smaller copy. The
            // upload then uses that copy, not the original file.
            profile_pic_file = new File(Helper.getRealPathFromURI_API19(UserRegistrationActivity.this, profile_pic_uri));
            profile_pic_file = new Compressor(UserRegistrationActivity.this).compressToFile(profile_pic_file);
            // The content type is looked up from the compressed file's URL and becomes the media
            // type of the Photo part.
            String contentType = profile_pic_file.toURL().openConnection().getContentType();
            RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), profile_pic_file);
            // The name uses whole seconds, for example 123456789 ms divided by 1000 gives 123456,
            // so the name becomes "file_123456.jpg".
            String fileName = "file_" + System.currentTimeMillis() / 1000L;
            // Field text is sent as typed, without trimming. Company_Name and Service_Id are each
            // a single space, UserType is always "User", and Type carries the popup choice.
            requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("FirstName", first_name_edt.getText().toString())
                    .addFormDataPart("LastName", last_name_edt.getText().toString())
                    .addFormDataPart("EmailId", email_edt.getText().toString())
                    .addFormDataPart("Password", password_edt.getText().toString())
                    .addFormDataPart("Phone", mobile_edt.getText().toString())
                    .addFormDataPart("Address", address_edt.getText().toString())
                    .addFormDataPart("Country", country_edt.getText().toString())
                    .addFormDataPart("State", state_edt.getText().toString())
                    .addFormDataPart("City", city_edt.getText().toString())
                    .addFormDataPart("PostCode", zip_edt.getText().toString())
                    .addFormDataPart("Registered_By", "Android")


                    .addFormDataPart("Company_Name", " ")
                    .addFormDataPart("Service_Id", " ")

                    .addFormDataPart("Lat", latitide)
                    .addFormDataPart("Lng", longitude)
                    .addFormDataPart("UserType", "User")
                    .addFormDataPart("Type", user_type_edt.getText().toString())
                    .addFormDataPart("Photo", fileName + ".jpg", fileBody).build();
        } else {
            // Same parts as the photo branch, without the Photo part.
            requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("FirstName", first_name_edt.getText().toString())
                    .addFormDataPart("LastName", last_name_edt.getText().toString())
                    .addFormDataPart("EmailId", email_edt.getText().toString())
                    .addFormDataPart("Password", password_edt.getText().toString())
                    .addFormDataPart("Phone", mobile_edt.getText().toString())
                    .addFormDataPart("Address", address_edt.getText().toString())
                    .addFormDataPart("Country", country_edt.getText().toString())
                    .addFormDataPart("State", state_edt.getText().toString())
                    .addFormDataPart("City", city_edt.getText().toString())
                    .addFormDataPart("PostCode", zip_edt.getText().toString())
                    .addFormDataPart("Registered_By", "Android")

                    .addFormDataPart("Company_Name", " ")
                    .addFormDataPart("Service_Id", " ")
                    .addFormDataPart("Lat", latitide)
                    .addFormDataPart("Lng", longitude)

                    .addFormDataPart("UserType", "User")
                    .addFormDataPart("Type", user_type_edt.getText().toString())
                    .build();
        }
        // The request posts to Constants.URL_REGISTRATION and carries an Accept header asking for
        // JSON.
        Request request = new Request.Builder()
                .url(Constants.URL_REGISTRATION).addHeader("Accept", "application/json;").post(requestBody).build();

        // A new client is built for every submit.
        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once and the callbacks run off the main thread, so every UI change
        // below is posted to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Any IOException, whatever its cause, is reported to the user as "Time out".
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(UserRegistrationActivity.this, "Time out", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read here on the network thread, because string() reads the
                    // whole stream and closes it, and the main-thread runnable only sees the
                    // stored text.
                    body = response.body().string();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            try {
                                // Expects a JSON object with Status and Message. A missing key
                                // throws JSONException; Status "1" means success, and any other
                                // value shows Message.
                                JSONObject jsonObject = new JSONObject(body);
                                String status = jsonObject.getString("Status");
                                String message = jsonObject.getString("Message");
                                if (status.equals("1")) {
                                    Toast.makeText(UserRegistrationActivity.this, "Registration Successfully!", Toast.LENGTH_SHORT).show();

                                    Intent i = new Intent(UserRegistrationActivity.this, UserLoginActivity.class);
                                    // set the new task and clear flags
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(UserRegistrationActivity.this, message, Toast.LENGTH_SHORT).show();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The dialog was already dismissed at the start of this runnable;
                                // this path then shows the parse error text.
                                progressDialog.dismiss();
                                Helper.toast(UserRegistrationActivity.this, coordinatorLayout, "Json error: " + e.getMessage());
                            }
                        }
                    });
                } else {
                    // For a non-2xx status the body is closed without being read, so the server's
                    // message is never shown, only a generic one.
                    response.body().close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(UserRegistrationActivity.this, "Something wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Geocoder.getFromLocation blocks and can throw IOException when the service is unavailable.
     * At most one result is asked for, and it overwrites the address fields. The location listeners
     * call this only while the address field is empty.
     */
    private String getstraddress(double latitude, double longitude) throws IOException {
        Geocoder geocoder;
        geocoder = new Geocoder(UserRegistrationActivity.this, Locale.getDefault());
        // A result count of 1 limits the list to at most one address.
        addresse = geocoder.getFromLocation(latitude, longitude, 1);
        // the geocoder may find no address for the location
        if (addresse == null || addresse.isEmpty()) {
            return null;
        }
        // Only the first address line is used, and the same text goes into the address field.
        String address = addresse.get(0).getAddressLine(0);
        address_edt.setText(addresse.get(0).getAddressLine(0));
        String completeAddress = address;
        // The geocoder can return null for a missing part; setText(null) then clears that field
        // rather than keeping its old value.
        zip_edt.setText(addresse.get(0).getPostalCode());
        country_edt.setText(addresse.get(0).getCountryName());
        state_edt.setText(addresse.get(0).getAdminArea());
        city_edt.setText(addresse.get(0).getLocality());
        // Returns the first address line, though the location listeners ignore this return value
        // and rely only on the fields set above.
        return completeAddress;
    }
}
