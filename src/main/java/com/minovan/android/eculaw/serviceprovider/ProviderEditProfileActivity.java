/*
 * Lets a logged-in service provider edit their profile and send it to the server as a multipart
 * form. onCreate loads the stored provider from the session, binds the views, fills them from that
 * record, requests the service category list for the multi-select spinner, and starts location
 * updates whose geocoded address overwrites the address fields. Picture picking and the date,
 * gender and type popups only change fields and the picked image URI, which are read at submit
 * time. The submit button runs validation, which on success calls imageUpload; that posts the form
 * asynchronously and, on a status of "1", saves the returned record to the session and opens the
 * provider main screen.
 */
package com.minovan.android.eculaw.serviceprovider;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.minovan.android.eculaw.R;
import com.minovan.android.eculaw.model.LoginModelProvider;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.Helper;
import com.minovan.android.eculaw.util.Perser;
import com.minovan.android.eculaw.util.SessionManager;
import com.minovan.android.eculaw.widget.MultiSelectionSpinner;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mvc.imagepicker.ImagePicker;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;

import id.zelory.compressor.Compressor;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the spinner listener so that selections arrive in selectedIndices, which keeps them
 * as the comma-separated string sent with the form.
 */
public class ProviderEditProfileActivity extends AppCompatActivity implements MultiSelectionSpinner.OnMultipleItemsSelectedListener {
    /**
     * Provider record being edited; read from the session in onCreate and replaced by the parsed
     * server reply after a successful update, just before it is stored back to the session.
     */
    private LoginModelProvider loginModel;
    private SessionManager session;
    private HashMap<String, LoginModelProvider> user;
    View view;
    private CoordinatorLayout coordinatorLayout;
    private EditText first_name_edt, last_name_edt, mobile_edt, email_edt, password_edt,dob,state_edt,city_edt,zip_edt
            ,address_edt,country_edt,user_type_edt;
    private TextView show;
    private Button submit_btn;
    private ImageView profile_iv;
    MultiSelectionSpinner services_spinner;
    private LinearLayout parent_ll,il_sate,service_list_layout;
    /**
     * Raw body of a successful update response, read on the network callback thread and parsed
     * later on the main thread.
     */
    private String body;
    public static final int RequestPermissionCodess = 3;
    /**
     * Set in onActivityResult when a picture was picked; imageUpload attaches a photo file only
     * while this is non-null.
     */
    private Uri profile_pic_uri;
    private ImageView profile_pic_edit_iv;
    private File profile_pic_file;
    List<String> service_name,service_id;

    /**
     * Parallel lists filled by categoryListApi, where the name and id at the same index belong to
     * the same service. They are recreated in xmlint before the request is sent.
     */
    private ArrayList<String> service_name_list=new ArrayList<>(), service_id_list=new ArrayList<>();

    /**
     * Coordinates kept as strings because they go straight into the Lat and Lng form parts; they
     * stay "0.0" until the first location update arrives.
     */
    private String latitide = "0.0";
    private String longitude = "0.0";
    private boolean flag1=false;
    private List<Address> addresse;
    /**
     * Created once with the activity; its year, month and day become the date picker's initial
     * selection.
     */
    final Calendar c = Calendar.getInstance();
    private int mYear, mMonth, mDay,mHour,mMinute;
    /**
     * Comma-separated spinner selection built in selectedIndices; it stays empty, and is sent
     * empty, when nothing was selected.
     */
    private String selected_services_id = "";
    private EditText details,gender;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Edit Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's back arrow just closes the screen; nothing entered is kept.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
         // The stored provider is read here, but setValue can only run after xmlint has found the
         // views it writes to.
         session = new SessionManager(this);
        user = session.getProviderDetails();
        loginModel = user.get("loginCredentialModelProvider");
        // get the current date
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        view = findViewById(android.R.id.content);
        // Configures the picker before any pick can start from the edit icon.
        ImagePicker.setMinQuality(600, 600);
        xmlint();
        xmlonclick();
        // With no stored provider, setValue is skipped and the fields keep the layout's contents
        // apart from what the location lookup fills in.
        if(loginModel != null) {
            setValue(loginModel);
        }
        // Updates keep arriving until onDestroy stops them; each one can overwrite the address
        // fields, including values setValue loaded from the session, because setValue has already
        // run by then.
        SmartLocation.with(this).location()
                .start(new OnLocationUpdatedListener() {

                    @Override
                    public void onLocationUpdated(Location location) {

                        // The coordinates are saved even when geocoding later fails, so the form
                        // always carries the latest fix.
                        latitide = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());

                        // String.valueOf(0.0) is "0.0", so a fix at exactly zero latitude or
                        // longitude is stored but not geocoded.
                        if (!latitide.equals("0.0") && !longitude.equals("0.0")) {
                            try {
                                getstraddress(location.getLatitude(),
                                        location.getLongitude());
                            } catch (IOException e) {
                                // A Geocoder IOException is only logged; the address fields keep
                                // their previous text.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops the updates started in onCreate so the listener no longer writes into this
        // screen's views.
        SmartLocation.with(this).location().stop();
        super.onDestroy();
    }

    /**
     * Reverse-geocodes one point, asking for at most one result, copies its first address line,
     * postal code, country, admin area and locality into the form, and returns the first address
     * line. An empty string comes back when no address is found, with the fields left unchanged.
     * Geocoder errors reach the caller as IOException.
     */
    private String getstraddress(double latitude, double longitude) throws IOException {
        String str_address="";
        addresse = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude,longitude,1);
        // the geocoder may find no address for the location
        if (addresse == null || addresse.isEmpty()) {
            return str_address;
        }
        address_edt.setText(addresse.get(0).getAddressLine(0));

        str_address = addresse.get(0).getAddressLine(0);
        zip_edt.setText(addresse.get(0).getPostalCode());
        country_edt.setText(addresse.get(0).getCountryName());
        state_edt.setText(addresse.get(0).getAdminArea());
        city_edt.setText(addresse.get(0).getLocality());

        return str_address;
    }

    /**
     * Copies the stored provider into the form fields. The picture is loaded only when its URL is
     * non-empty, with the bundled demo image shown while loading and on error; otherwise the
     * layout's own image stays.
     */
    private void setValue(LoginModelProvider loginModel) {
        if(loginModel.getProfileImage() != null && !loginModel.getProfileImage().isEmpty()){
            Picasso.with(this)
                    .load(loginModel.getProfileImage())
                    .placeholder(R.drawable.demo_profile)
                    .error(R.drawable.demo_profile)
                    .into(profile_iv);
        }
        first_name_edt.setText(loginModel.getFirstName());
        last_name_edt.setText(loginModel.getLastName());
        mobile_edt.setText(loginModel.getPhone());
        email_edt.setText(loginModel.getEmailId());
        city_edt.setText(loginModel.getCity());
        zip_edt.setText(loginModel.getPostCode());
        address_edt.setText(loginModel.getAddress());
        country_edt.setText(loginModel.getCountry());
        user_type_edt.setText(loginModel.getType());
        state_edt.setText(loginModel.getState());
        dob.setText(loginModel.getDOB());
        gender.setText(loginModel.getGender());
        details.setText(loginModel.getDetail());
    }

    /**
     * Binds every view and wires the date, gender and services pickers, then starts the category
     * request. The request comes last because its response writes into the lists and spinner set
     * up here.
     */
    private void xmlint() {
        first_name_edt = (EditText) findViewById(R.id.first_name_edt);
        parent_ll = (LinearLayout) findViewById(R.id.parent_ll);
        last_name_edt = (EditText) findViewById(R.id.last_name_edt);
        mobile_edt = (EditText) findViewById(R.id.mobile_edt);
        email_edt = (EditText) findViewById(R.id.email_edt);
        // Not focusable, so the email can be seen but not typed into; its text is still sent with
        // the form.
        email_edt.setFocusable(false);
        password_edt = (EditText) findViewById(R.id.password_edt);
        // The password is hidden on this screen and is never sent by imageUpload.
        password_edt.setVisibility(View.GONE);
        city_edt = (EditText) findViewById(R.id.city_edt);
        zip_edt = (EditText) findViewById(R.id.zip_edt);
        address_edt = (EditText) findViewById(R.id.address_edt);
        country_edt = (EditText) findViewById(R.id.country_edt);
        user_type_edt = (EditText) findViewById(R.id.user_type_edt);
        state_edt = (EditText) findViewById(R.id.state_edt);
        profile_pic_edit_iv = (ImageView) findViewById(R.id.profile_pic_edit_iv);
        profile_iv = (ImageView) findViewById(R.id.profile_iv);

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        show = (TextView) findViewById(R.id.show);
        show.setVisibility(View.GONE);
        dob = (EditText) findViewById(R.id.dob);
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opendatetime();
            }
        });
        details = (EditText) findViewById(R.id.details);
        gender = (EditText) findViewById(R.id.user_gender);
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGender(gender);
            }
        });
        services_spinner = (MultiSelectionSpinner) findViewById(R.id.services_spinner);
        services_spinner.setListener(this);
        service_list_layout = (LinearLayout) findViewById(R.id.service_list_lay);
        service_list_layout.setVisibility(View.VISIBLE);

        service_name = new ArrayList<>();
        service_id = new ArrayList<>();

        // Fresh lists replace the ones from the field initializers, so the category response
        // appends to empty lists.
        service_name_list = new ArrayList<>();
        service_id_list = new ArrayList<>();
        categoryListApi();
    }
    /**
     * Fetches the service categories when a connection is available, otherwise only shows a
     * message. The progress dialog is dismissed on success, on a server-reported failure, after a
     * JSON error and on a Volley error, because the dismiss call follows the try/catch.
     */
    public void categoryListApi() {
        if (AppController.getInstance().isConnected()) {

            final ProgressDialog progressDialog = Helper.setProgressDailog(this);
            SimpleMultiPartRequest jsObjectRequest = new SimpleMultiPartRequest(Constants.URL_USER_CATEGORY, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        if (responseObject.getString("Status").equals("1")) {
                            // Each entry adds its name and id to the two lists at the same index,
                            // then the spinner is given the lists so far; with three entries it is
                            // set three times, the last time with all three.
                            for (int i = 0; i < responseObject.optJSONArray("ServiceList").length(); i++) {
                                JSONObject jsonObj = responseObject.optJSONArray("ServiceList").optJSONObject(i);
                                service_name_list.add(jsonObj.optString("Service_Name"));
                                service_id_list.add(jsonObj.optString("Service_Id"));
                                setServiceSpinner(service_name_list,service_id_list);
                             }
                        } else {
                            Helper.toast(ProviderEditProfileActivity.this,services_spinner,
                                    responseObject.getString("Message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                }
            });

            // Handed to the shared controller's queue; the listeners above run when the reply
            // arrives, after this method has returned.
            AppController.getInstance().addToRequestque(jsObjectRequest);

        } else {
            Helper.toast(this, services_spinner,"No internet connection");
        }
    }

    /**
     * Hands both lists to the spinner so names and ids reach it in the same order.
     */
    private void setServiceSpinner(ArrayList<String> service_name_list, ArrayList<String> service_id_list) {
        services_spinner.setItems(service_name_list, service_id_list);
    }

    @Override
    public void selectedIndices(List<String> indices) {
        String id_set = indices.toString();
        selected_services_id = id_set.substring(1, id_set.length() - 1);
    }

    @Override
    public void selectedStrings(List<String> strings) {

    }
    /**
     * Opens a date picker starting on the date taken when the activity was created and writes the
     * choice into the DOB field.
     */
    private void opendatetime(){
        //  Launch Date Picker Dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, so one is added; nothing is zero-padded, so
                        // month 0 and day 5 of a year become year-1-5.
                        String date = (year + "-" + ((monthOfYear + 1))  + "-"
                                + (dayOfMonth )) ;
                        dob.setText(date);
                    }
                }, mYear, mMonth, mDay);
        // Caps the picker at the current moment so a future birth date cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }
    /**
     * Wires the picture, submit, background and user-type clicks.
     */
    private void xmlonclick() {
        profile_pic_edit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker only opens after storage write permission is granted; a denial does
                // nothing beyond the library's denied message.
                TedPermission.with(ProviderEditProfileActivity.this)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // Replaces the process-wide VM policy with one built without any
                                // detect options before the picker starts.
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                ImagePicker.pickImage(ProviderEditProfileActivity.this, "Select your image:");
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
                // Any exception from validation or the upload it starts, such as from resolving,
                // compressing or typing the picture, is logged and reported as "Something wrong"
                // instead of crashing the screen.
                try {
                    validation();
                } catch (Exception e) {
                    e.printStackTrace();
                    Helper.toast(ProviderEditProfileActivity.this, coordinatorLayout, "Something wrong");
                }
            }
        });

        // Tapping the layout background hides the keyboard.
        parent_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideKeyboard(ProviderEditProfileActivity.this);
            }
        });
        user_type_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserTypePopup(user_type_edt);
            }
        });

    }

    /**
     * Turns a picker result into a preview and a stored URI. The bitmap is shown in the profile
     * image and saved through Helper.getImageUri; that URI is what imageUpload later resolves to a
     * file. The input stream is opened only to report success or failure and is closed straight
     * away.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
        if (bitmap != null) {
            profile_iv.setImageBitmap(bitmap);
            profile_pic_uri = Helper.getImageUri(this, bitmap);
        }
        InputStream inputStream = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
        if (inputStream != null) {
            Helper.toast(this, coordinatorLayout, "Perfect!");
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        } else {
            Helper.toast(this, coordinatorLayout, "Failed to get input stream!");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks required fields in a fixed order and shows the message for the first empty one only;
     * the upload starts only when none is empty. Country and state are trimmed, so spaces alone
     * fail there, while the other fields are not trimmed and pass with spaces. DOB, gender, type,
     * details and services are not checked.
     */
    private void validation() throws Exception {
        if (first_name_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter first name");
        }
        else if (last_name_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter Last name");
        }
        else if (mobile_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter mobile number");
        }
        else if (country_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter Country name");
        }
        else if (state_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter county/State name");
        }
        else if (city_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter your City");
        }
        else if (zip_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter your Zip code");
        }
        else if (address_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter your address");
        }
        else {
                imageUpload();
        }
    }

    /**
     * Shows the country menu anchored to the given field and writes the chosen item's title into
     * it.
     */
    private void showCountryPopup(final EditText country_edt) {
        PopupMenu popup = new PopupMenu(ProviderEditProfileActivity.this, country_edt);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_country_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                country_edt.setText(menuItem.getTitle());
                return true;
            }
        });
        popup.show();
    }
    /**
     * Same popup pattern for the user type field, using the user type menu.
     */
    private void showUserTypePopup(final EditText user_type_edt) {
        PopupMenu popup = new PopupMenu(ProviderEditProfileActivity.this, user_type_edt);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.user_type_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                user_type_edt.setText(menuItem.getTitle());
                return true;
            }
        });
        popup.show();
    }
    /**
     * Same popup pattern for the gender field, using the gender menu.
     */
    private void showGender(final EditText gender) {
        PopupMenu popup = new PopupMenu(ProviderEditProfileActivity.this, gender);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.user_gender_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                gender.setText(menuItem.getTitle());
                return true;
            }
        });
        popup.show();
    }
    /**
     * Builds the multipart profile form and posts it asynchronously. Both branches send the same
     * text fields, with Registered_By fixed to "Android" and Company_Name to a single space; they
     * differ only in Photo. Exceptions while finding, compressing or typing the picture propagate
     * to the submit handler. Reply handling is posted to the main thread through a Handler.
     */
    private void imageUpload() throws Exception {

        RequestBody formBody;
        if (profile_pic_uri != null) {

            // Resolves the picked URI to a file path, then compresses it; the compressed file is
            // what gets sent.
            profile_pic_file = new File(Helper.getRealPathFromURI_API19(this, profile_pic_uri));
            profile_pic_file = new Compressor(this).compressToFile(profile_pic_file);

            // The media type is the content type that a URL connection reports for the compressed
            // file.
            RequestBody foto_profile = RequestBody.create(MediaType.parse(profile_pic_file
                    .toURL()
                    .openConnection()
                    .getContentType()),
                    profile_pic_file);

            // The name uses whole seconds: 1234567 ms becomes 1234 and the part is named
            // file_1234.jpg.
            String imageName = "file_" + System.currentTimeMillis() / 1000;
            formBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("UserId",loginModel.getUserId())
                    .addFormDataPart("FirstName", first_name_edt.getText().toString())
                    .addFormDataPart("LastName", last_name_edt.getText().toString())
                    .addFormDataPart("EmailId", email_edt.getText().toString())
                    .addFormDataPart("Phone", mobile_edt.getText().toString())
                    .addFormDataPart("Address", address_edt.getText().toString())
                    .addFormDataPart("Country", country_edt.getText().toString())
                    .addFormDataPart("State", state_edt.getText().toString())
                    .addFormDataPart("City", city_edt.getText().toString())
                    .addFormDataPart("PostCode", zip_edt.getText().toString())
                    .addFormDataPart("Registered_By", "Android")
                    .addFormDataPart("Company_Name", " ")
                    .addFormDataPart("DOB", dob.getText().toString())
                    .addFormDataPart("Lat",latitide)
                    .addFormDataPart("Lng",longitude)
                    .addFormDataPart("Gender",gender.getText().toString())
                    .addFormDataPart("Type",user_type_edt.getText().toString())
                    .addFormDataPart("Detail",details.getText().toString())
                    .addFormDataPart("Photo", imageName + ".jpg", foto_profile)
                    .addFormDataPart("Service_Id",selected_services_id)
                    .build();
        }else{
            // Without a picked picture, Photo is sent as an empty text field instead of a file
            // part.
            formBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("UserId",loginModel.getUserId())
                    .addFormDataPart("FirstName", first_name_edt.getText().toString())
                    .addFormDataPart("LastName", last_name_edt.getText().toString())
                    .addFormDataPart("EmailId", email_edt.getText().toString())
                    .addFormDataPart("Phone", mobile_edt.getText().toString())
                    .addFormDataPart("Address", address_edt.getText().toString())
                    .addFormDataPart("Country", country_edt.getText().toString())
                    .addFormDataPart("State", state_edt.getText().toString())
                    .addFormDataPart("City", city_edt.getText().toString())
                    .addFormDataPart("PostCode", zip_edt.getText().toString())
                    .addFormDataPart("Registered_By", "Android")
                    .addFormDataPart("Company_Name", " ")
                    .addFormDataPart("DOB", dob.getText().toString())
                    .addFormDataPart("Lat",latitide)
                    .addFormDataPart("Lng",longitude)
                    .addFormDataPart("Gender",gender.getText().toString())
                    .addFormDataPart("Type",user_type_edt.getText().toString())
                    .addFormDataPart("Detail",details.getText().toString())
                    .addFormDataPart("Photo","")
                    .addFormDataPart("Service_Id",selected_services_id)
                    .build();
        }
        // Posts to the profile edit URL and asks for a JSON reply.
        Request request = new Request.Builder()
                .url(Constants.URL_ProEdit_Profile)
                .addHeader("Accept", "application/json;")
                .post(formBody)
                .build();

        OkHttpClient client = new OkHttpClient();
        // Opened only once nothing above can throw, so a failed build leaves no dialog up.
        final ProgressDialog progressDialog = Helper.setProgressDailog(this);

        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            // Any I/O failure, not only a timeout, is reported as "Time out"; the dialog is
            // dismissed on the main thread.
            @Override
            public void onFailure(Request request, IOException e) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(ProviderEditProfileActivity.this, "Time out", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // Success here means an HTTP 2xx code; the status inside the JSON is checked
                // separately below.
                if (response.isSuccessful()) {
                    // The body is read on this callback thread, since reading it performs network
                    // I/O, and kept in the field for the posted runnable.
                    body = response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String Status = jsonObject.getString("Status");
                                String Message = jsonObject.getString("Message");
                                // Only status "1" with a record that parses saves the session and
                                // moves on; the main screen opens with selected_position "0", and
                                // this screen finishes so back does not return to it.
                                if (Status.equals("1")) {
                                    loginModel = Perser.getEditDeatilsPro(jsonObject);
                                    if(loginModel != null){
                                        session.createProLoginSession(loginModel);
                                        Toast.makeText(ProviderEditProfileActivity.this,"Profile Update Sucessfull",Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(ProviderEditProfileActivity.this,ProviderMainActivity.class);
                                        intent.putExtra("selected_position", "0");
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Helper.toast(ProviderEditProfileActivity.this, coordinatorLayout, Message);
                                    }

                                }else{
                                    Toast.makeText(ProviderEditProfileActivity.this, Message, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Helper.toast(ProviderEditProfileActivity.this, coordinatorLayout,
                                        "Json error: " + e.getMessage());
                            }
                        }
                    });
                } else {
                    // The unread body is closed before the generic error is shown.
                    response.body().close();
                    // callback runs off the main thread, so the UI work is posted
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(ProviderEditProfileActivity.this, "Something wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

    }
}
