/*
 * Lets a signed-in user edit their profile and send it to the server as a multipart form. onCreate
 * reads the stored LoginModel from SessionManager, binds the views in xmlint, attaches listeners
 * in xmlonclick, then fills the fields through setValue. An image picked through ImagePicker
 * arrives in onActivityResult and is kept as profile_pic_uri. Pressing submit runs validation,
 * which calls imageUpload only when every required field is filled. imageUpload posts the form
 * asynchronously with OkHttp, and its callbacks post back to the main thread to dismiss the shared
 * progressDialog, save the returned profile in the session and open MainActivity.
 */
package com.minovan.android.eculaw;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.other.PermissionManager;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.Helper;
import com.minovan.android.eculaw.util.Perser;
import com.minovan.android.eculaw.util.SessionManager;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mvc.imagepicker.ImagePicker;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final String TAG = "EditProfileActivity";
    /**
     * Map returned by SessionManager.getUserDetails; only the "loginCredentialModel" entry is read
     * from it.
     */
    private HashMap<String, LoginModel> user;
    private EditText first_name_edt, last_name_edt, mobile_edt, city_edt, zip_edt,
            address_edt, country_edt, user_type_edt, email_edt, password_edt, state_edt;

    private ImageView profile_pic_edit_iv, profile_iv;
    private LinearLayout il_sate;
    /**
     * Stays null until an image is picked, and it is never reset afterwards; imageUpload uses it
     * to choose between the form with a file part and the form with an empty "Photo" part.
     */
    private Uri profile_pic_uri;
    private String encodedImage, picturePath;
    private SessionManager session;
    private CoordinatorLayout coordinatorLayout;
    private Button submit_btn;
    private LoginModel loginModel;
    private String body;
    private ProgressDialog progressDialog;
    private LinearLayout parent_ll;
    private TextView show;
    private EditText dob, gender;
    private EditText details;
    /**
     * Nothing in this class reassigns latitide or longitude, so the "Lat" and "Lng" form parts are
     * sent as "0.0".
     */
    private String latitide = "0.0";
    private String longitude = "0.0";
    private boolean flag1 = false;
    private List<Address> addresse;
    private static final int PHOTO_REQUEST_CODE = 102;
    Bitmap source;
    private String path;
    static final int REQUEST_VIDEO_CAPTURED = 3;
    PermissionManager permissionManager;
    public static final int RequestPermissionCodess = 3;
    private File profile_pic_file;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Captured once when the activity object is created; mYear, mMonth and mDay are read from it
     * in onCreate and give the date picker its starting date.
     */
    final Calendar c = Calendar.getInstance();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_main);
        permissionManager = new PermissionManager();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Edit Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        session = new SessionManager(this);
        user = session.getUserDetails();
        // If the session has no entry under this key, loginModel is null and the guard below
        // leaves every field empty.
        loginModel = user.get("loginCredentialModel");//for getting value in session
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Set before xmlonclick attaches the listener that can start a pick, so every pick uses
        // this minimum size.
        ImagePicker.setMinQuality(600, 600);
        // xmlint must run first: xmlonclick and setValue dereference the view fields it assigns,
        // and they would be null otherwise.
        xmlint();
        xmlonclick();
        if (loginModel!=null) {
            setValue(loginModel);
        }
    }
    private void setValue(LoginModel loginModel){
        // Picasso is only called for a non-null, non-empty URL; otherwise profile_iv keeps its
        // layout image. demo_profile shows while loading and again if loading fails.
        if (loginModel.getProfileImage()!=null && !loginModel.getProfileImage().isEmpty()){
            Picasso.with(this).load(loginModel.getProfileImage()).placeholder(R.drawable.demo_profile).error(R.drawable.demo_profile).into(profile_iv);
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
        // Only logs getUserType; the field shown to the user is filled from getType.
        Log.d(TAG, "setValue: "+loginModel.getUserType());
        state_edt.setText(loginModel.getState());
        dob.setText(loginModel.getDOB());
        gender.setText(loginModel.getGender());
        details.setText(loginModel.getDetail());
    }




    /**
     * Binds every view and sets how some fields behave. Email is shown but can't take keyboard
     * focus, the password field is hidden, and dob and gender open pickers when tapped instead of
     * relying on typing.
     */
    private void xmlint() {


        first_name_edt = (EditText) findViewById(R.id.first_name_edt);
        parent_ll = (LinearLayout) findViewById(R.id.parent_ll);
        last_name_edt = (EditText) findViewById(R.id.last_name_edt);
        mobile_edt = (EditText) findViewById(R.id.mobile_edt);
        email_edt = (EditText) findViewById(R.id.email_edt);
        // The email text is still sent as the "EmailId" part, so the value loaded by setValue is
        // posted back unchanged.
        email_edt.setFocusable(false);
        password_edt = (EditText) findViewById(R.id.password_edt);
        password_edt.setVisibility(View.GONE);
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
        show.setVisibility(View.GONE);
        dob =(EditText)findViewById(R.id.dob);
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opendatetime();
            }
        });
        details = (EditText)findViewById(R.id.details);
        gender = (EditText)findViewById(R.id.user_gender);
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGender(gender);
            }
        });


    }
    DatePickerDialog datePickerDialog;
    /**
     * Opens a date picker starting at the date held in c. The field is kept so the listener can
     * reach the picker.
     */
    private void opendatetime(){
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis()); // max date is today's date

                // monthOfYear is zero-based, hence the +1; parts are not zero-padded, so 5 March
                // 1990 is written as "1990-3-5".
                dob.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

            }
        }, mYear, mMonth, mDay);
        // Limits the picker to the current moment, so future dates can't be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis()); // max date is today's date

        datePickerDialog.show();
    }

    /**
     * Attaches click listeners for the photo picker, submit, background taps and the user-type
     * field; it relies on xmlint having assigned those views.
     */
    private void xmlonclick() {
        profile_pic_edit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for WRITE_EXTERNAL_STORAGE through TedPermission. The image picker opens
                // only in onPermissionGranted; denial does nothing here beyond the denied message
                // TedPermission shows.
                TedPermission.with(EditProfileActivity.this)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // A VmPolicy built with no options has no detections, so this
                                // clears any VM-level StrictMode checks before the picker starts.
                                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                                ImagePicker.pickImage(EditProfileActivity.this, "Select your image:");
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        })
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();


            }

        });

        // validation may throw from imageUpload while the form is being built, for example when
        // compressing or reading the picked file.
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from building the upload closes the dialog and is reported.
                try {
                    validation();
                }catch (Exception e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(EditProfileActivity.this, "Something wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the background layout hides the soft keyboard.
        parent_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideKeyboard(EditProfileActivity.this);
            }
        });
        user_type_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserTypePopup(user_type_edt);
            }
        });
    }
    /**
     * Runs for every activity result. ImagePicker decodes the returned image, and
     * Helper.getImageUri turns the bitmap into the Uri that imageUpload later resolves to a file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bitmap selectedImage = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
        // A null bitmap (cancelled or unrelated result) leaves profile_pic_uri as it was, so an
        // image picked earlier is still uploaded.
        if (selectedImage != null) {
            profile_iv.setImageBitmap(selectedImage);
            profile_pic_uri = Helper.getImageUri(this, selectedImage);//getting image uri
        }
        //get inputStream from the intent
        InputStream is = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
        if (is != null) {
            Helper.toast(this,coordinatorLayout,"Perfect!");
            try {is.close();} catch (IOException e) {}
        }
         else {
            Helper.toast(this,coordinatorLayout,"Failed to get input stream!");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Builds decode options that decode full pixels rather than bounds only, at ARGB_4444, which
     * uses two bytes per pixel instead of the four of ARGB_8888.
     */
    private static BitmapFactory.Options provideCompressionBitmapFactoryOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        return options;
    }


    /**
     * Checks fields in a fixed order and shows a message only for the first empty one. Country and
     * state are trimmed, so a value of only spaces counts as empty there, while city "  " passes.
     * imageUpload runs only when all eight checks pass.
     */
    private void validation() throws Exception{
        if (first_name_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter first name");
        } else if (last_name_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter Last name");
        } else if (mobile_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter mobile number");
        } else if (country_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter Country name");
        } else if (state_edt.getText().toString().trim().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter county/State name");
        }else if (city_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter your City");
        } else if (zip_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter your Zip code");
        } else if (address_edt.getText().toString().isEmpty()) {
            Helper.toast(this, coordinatorLayout, "Please enter your address");
        } else {
            imageUpload();
        }
    }

    /**
     * Copies the title of the chosen menu item into the given field; the item list comes from
     * menu_country_popup.
     */
    private void showCountryPopup(final EditText edt) {
        PopupMenu popupMenu = new PopupMenu(EditProfileActivity.this, edt);
        popupMenu.getMenuInflater().inflate(R.menu.menu_country_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                edt.setText(item.getTitle());
                return true;
            }
        });
        popupMenu.show();

    }
    /**
     * Fills the given field with the chosen title from user_type_menu; that text is sent as the
     * "Type" part.
     */
    private void showUserTypePopup(final EditText edt) {
        PopupMenu popupMenu = new PopupMenu(EditProfileActivity.this, edt);
        popupMenu.getMenuInflater().inflate(R.menu.user_type_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                edt.setText(item.getTitle());

                return true;
            }
        });
        popupMenu.show();

    }

    /**
     * Fills the gender field with the chosen title from user_gender_menu, which becomes the
     * "Gender" part.
     */
    private void showGender(final EditText gender) {
        PopupMenu popupMenu = new PopupMenu(EditProfileActivity.this, gender);
        popupMenu.getMenuInflater().inflate(R.menu.user_gender_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                gender.setText(item.getTitle());
                return true;
            }
        });
        popupMenu.show();

    }


    /**
     * Creates the progress dialog first, because both network callbacks and the submit handler's
     * catch dismiss this field.
     */
    private void imageUpload() throws Exception {
        progressDialog = Helper.setProgressDailog(this);
        RequestBody formBody = null;
        if (profile_pic_uri !=null){
            // Resolves the picked Uri to a file path, then replaces the file with the copy
            // Compressor writes.
            profile_pic_file = new File(Helper.getRealPathFromURI_API19(this, profile_pic_uri));
            profile_pic_file = new Compressor(this).compressToFile(profile_pic_file);

            // The part's media type comes from the content type that a URL connection to the local
            // file reports.
            com.squareup.okhttp.RequestBody fileBody = com.squareup.okhttp.RequestBody.create(com.squareup.okhttp.MediaType.parse(profile_pic_file.toURL().openConnection().getContentType()), profile_pic_file);
            // Integer division turns milliseconds into whole seconds, so 12345678 ms gives the
            // name "file_12345", sent as "file_12345.jpg".
            String fileName = "file_" + System.currentTimeMillis() / 1000;


            // Both branches send the same set of text parts and differ only in "Photo"; a field
            // added to one must be added to the other. "Company_Name" is always a single space.
            formBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("UserId", loginModel.getUserId())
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
                    .addFormDataPart("DOB",dob.getText().toString())
                    .addFormDataPart("Lat",latitide)
                    .addFormDataPart("Lng", longitude)
                    .addFormDataPart("Gender",gender.getText().toString())
                    .addFormDataPart("Type", user_type_edt.getText().toString())
                    .addFormDataPart("Detail", details.getText().toString())
                    .addFormDataPart("Photo", fileName + ".jpg", fileBody)
                    .build();
        }else {
            // Without a picked image, "Photo" is sent as an empty text part instead of a file, so
            // the server still receives the key.
            formBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("UserId", loginModel.getUserId())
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
                    .addFormDataPart("DOB",dob.getText().toString())
                    .addFormDataPart("Lat",latitide)
                    .addFormDataPart("Lng", longitude)
                    .addFormDataPart("Gender",gender.getText().toString())
                    .addFormDataPart("Type", user_type_edt.getText().toString())
                    .addFormDataPart("Detail", details.getText().toString())
                    .addFormDataPart("Photo", "")
                    .build();
        }


        // Posts the form to Constants.URL_Edit_Profile, asking for a JSON reply.
        final Request request = new Request.Builder()
                .url(Constants.URL_Edit_Profile)
                .addHeader("Accept", "application/json;")
                .post(formBody)
                .build();
        // enqueue runs the call off the main thread, so every callback below posts its UI work
        // through a Handler on the main Looper.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(EditProfileActivity.this, "Time out", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read here on the background thread, because string() does I/O.
                    // It is stored in the field so the main-thread runnable can parse it.
                    body = response.body().string();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            try {
                                JSONObject object = new JSONObject(body);
                                // The reply must contain "Status" and "Message"; if either is
                                // missing, getString throws, and the catch below reports it. The
                                // message is shown before the status is checked.
                                String status_code = object.getString("Status");
                                String errr_msg = object.getString("Message");
                                Helper.toast(EditProfileActivity.this, coordinatorLayout, errr_msg);
                                // Only the status "1" counts as success; any other value just
                                // shows the server's message.
                                if (status_code.equals("1")) {
                                    // The parsed model replaces the stored session user.
                                    // MainActivity then opens at position "0" and this activity
                                    // finishes, so Back doesn't return to the form.
                                    loginModel = Perser.getEditDeatils(object);
                                    if (loginModel != null) {
                                        session.createLoginSession(loginModel);
                                        Intent intent = new Intent(EditProfileActivity.this, MainActivity.class);
                                        intent.putExtra("selected_position", "0");
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Helper.toast(EditProfileActivity.this, coordinatorLayout, errr_msg);
                                    }
                                } else {
                                    Toast.makeText(EditProfileActivity.this, errr_msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Helper.toast(EditProfileActivity.this, coordinatorLayout, "Json error: " + e.getMessage());
                            }
                        }
                    });
                } else {
                    // Non-2xx responses get a generic message, and their body is closed unread.
                    response.body().close();
                    // The dialog is dismissed on the main thread here as in the other branches, so
                    // the UI doesn't stay blocked after an error status.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(EditProfileActivity.this, "Something wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
