/*
 * Tests the user registration screen against the fake server. The cases are a complete form that
 * registers and opens login, the order of the checks, prefill from intent extras and from a
 * location fix through a fixed Geocoder, the password toggle, photo picking and upload, removal of
 * location updates, and a photo deleted before submit. FORM drives both the order test and the
 * filling of a valid form. snackbar and removePictures are also used by other tests, and location
 * permission is granted before every test.
 */
package com.minovan.android.eculaw;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minovan.android.eculaw.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Config(shadows = RegistrationTest.FixedGeocoder.class)
public class RegistrationTest extends AppTestBase {

    /** The form's checks in order; each row's value then passes that check. */
    static final Object[][] FORM = {
            {"Please enter first name", R.id.first_name_edt, "Asha"},
            {"Please enter Last name", R.id.last_name_edt, "Rao"},
            {"Please enter email id", R.id.email_edt, "asha@"},
            {"Please enter valid email id", R.id.email_edt, "asha@example.com"},
            {"Please enter mobile number", R.id.mobile_edt, "98765 43210"},
            {"Please enter valid 10 digit phone number", R.id.mobile_edt, "9876543210"},
            {"Please enter password", R.id.password_edt, " abc12 "},
            {"Password cannot be less than 6 characters!", R.id.password_edt, "abc123"},
            {"Please enter Country name", R.id.country_edt, "India"},
            {"Please enter county/State name", R.id.state_edt, "Delhi"},
            {"Please enter your City", R.id.city_edt, "New Delhi"},
            {"Please enter your Zip code", R.id.zip_edt, "110001"},
            {"Please enter your address", R.id.address_edt, "1 Main Road"},
    };

    /**
     * The screen under test, set by each test before the helpers use it.
     */
    private UserRegistrationActivity activity;

    @Before
    public void grantLocation() {
        // Runs before each test, so the screen's location request is made in every one, which
        // leavingTheScreenStopsLocationUpdates relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    /** A Geocoder answer for every instance (ShadowGeocoder keeps one per instance). */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so a value set by a test reaches every Geocoder instance; it stays null until a
         * test sets it and is not reset afterwards.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }
    }

    static String snackbar(Activity activity) {
        // One second of looper time lets a snackbar show; it is looked for anywhere in the decor
        // view, and null is returned when none is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The stored copies of picked photos are removed from the gallery. */
    static void removePictures() {
        // Each photo row's DATA column is a file path; every file is deleted and each delete must
        // succeed, so the screen's stored copy is gone before submit.
        Cursor photos = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        while (photos.moveToNext()) {
            assertTrue(new File(photos.getString(0)).delete());
        }
        photos.close();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * FORM rows are Object[], so the id and the value are cast here.
     */
    private void type(Object id, Object value) {
        ((EditText) activity.findViewById((Integer) id)).setText((String) value);
    }

    private void submit() {
        activity.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void goodFormRegistersAndOpensLogin() {
        activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
        for (Object[] row : FORM) {
            type(row[1], row[2]);
        }
        activity.findViewById(R.id.user_type_edt).performClick();
        // The type popup's content view is the list itself here, and position 1 is "Employee".
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        types.performItemClick(null, 1, 1);
        assertEquals("Employee", text(R.id.user_type_edt));
        submit();
        // Registration completes asynchronously; the wait ends once the next activity has been
        // started.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Registration Successfully!", ShadowToast.getTextOfLatestToast());
        Map<String, String> user = server.user("asha@example.com");
        assertEquals("Asha Rao", user.get("UserName"));
        assertEquals("9876543210", user.get("Phone"));
        assertEquals("Employee", user.get("Type"));

        // The form still holds the registered email, so the second submit reaches the server and
        // is refused.
        submit(); // the same email again: the server's refusal is shown
        waitUntil(() -> "Email already registered".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formIsCheckedInOrder() {
        activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
        int users = server.users.size();
        // Each submit is checked against the row's message before that row's value is typed.
        for (Object[] row : FORM) {
            submit();
            assertEquals(row[0], snackbar(activity));
            type(row[1], row[2]);
        }
        // No user was added, so no request reached the server during the walk.
        assertEquals(users, server.users.size());
    }

    @Test
    public void prefillLocationPasswordToggleAndPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main Road");
        address.setPostalCode("110001");
        address.setCountryName("India");
        address.setAdminArea("Delhi");
        address.setLocality("New Delhi");
        // Set before the screen is built, so the first geocoding already sees it.
        FixedGeocoder.found = Collections.singletonList(address);
        // The extras prefill the names and the email, and the FPROFILE URL is loaded into the
        // profile image, which the wait checks by the drawable's class name.
        Intent intent = new Intent(app, UserRegistrationActivity.class).putExtra("FNAME", "Asha")
                .putExtra("LNAME", "Rao").putExtra("FEMAI", "asha@example.com")
                .putExtra("FPROFILE", Constants.BASE_URL + "images/police.png");
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, true);
        activity = Robolectric.buildActivity(UserRegistrationActivity.class, intent).setup().get();
        assertEquals("Asha", text(R.id.first_name_edt));
        assertEquals("Rao", text(R.id.last_name_edt));
        assertEquals("asha@example.com", text(R.id.email_edt));
        ImageView picture = activity.findViewById(R.id.profile_iv);
        waitUntil(() -> picture.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        Location fix = new Location(NETWORK_PROVIDER);
        fix.setLatitude(28.61);
        fix.setLongitude(77.2);
        // The fix is geocoded and the address fills city, address and zip; the wait is on the city
        // because the fill happens asynchronously.
        shadowOf(locationManager).simulateLocation(fix);
        waitUntil(() -> text(R.id.city_edt).equals("New Delhi"));
        assertEquals("1 Main Road", text(R.id.address_edt));
        assertEquals("110001", text(R.id.zip_edt));

        EditText password = activity.findViewById(R.id.password_edt);
        // With an empty password the toggle only shows the prompt; once there is text, the next
        // tap sets the password transformation and the tap after that the plain one.
        activity.findViewById(R.id.show).performClick();
        assertEquals("Please enter password", snackbar(activity));
        type(R.id.password_edt, "abc123");
        activity.findViewById(R.id.show).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.show).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        type(R.id.mobile_edt, "9876543210");

        // the picked image is read from its content Uri (the screen then stores it in MediaStore)
        Uri picked = Uri.parse("content://gallery/1");
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The picker's result is a content Uri whose stream is a test resource image.
        resolver.registerInputStreamSupplier(picked, () -> getClass().getResourceAsStream("/images/police.png"));
        activity.findViewById(R.id.profile_pic_edit_iv).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The screen confirms the taken photo with a snackbar.
        assertEquals("Perfect!", snackbar(activity));

        submit();
        waitUntil(() -> "Registration Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> user = server.user("asha@example.com");
        // The fix's coordinates are stored as sent, and the image URL points under the uploads
        // path of the base URL.
        assertEquals("28.61", user.get("Lat"));
        assertEquals("77.2", user.get("Lng"));
        String image = user.get("ProfileImage");
        assertTrue(image.startsWith(Constants.BASE_URL + "uploads/"));
        // The upload is looked up by the file name that follows that prefix.
        byte[] upload = server.uploads.get(image.substring((Constants.BASE_URL + "uploads/").length()));
        // the Compressor's copy is what was uploaded
        assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "images").listFiles()[0].toPath()), upload);
    }

    @Test
    public void leavingTheScreenStopsLocationUpdates() {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, true);
        ActivityController<UserRegistrationActivity> screen = Robolectric.buildActivity(UserRegistrationActivity.class).setup();
        // One network location request exists while the screen is up, and none after it is
        // destroyed.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(NETWORK_PROVIDER).size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationRequests(NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void photoGoneBeforeSubmitClosesTheDialogAndSaysSo() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
        for (Object[] row : FORM) {
            type(row[1], row[2]);
        }
        Uri picked = Uri.parse("content://gallery/1");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked,
                () -> getClass().getResourceAsStream("/images/police.png"));
        activity.findViewById(R.id.profile_pic_edit_iv).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        // The stored copy is deleted after the pick, so submit cannot find it: the dialog closes,
        // a toast is shown and no user is created.
        removePictures();
        submit();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.user("asha@example.com"));
    }
}
