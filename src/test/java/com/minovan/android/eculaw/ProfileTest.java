/*
 * Drives the user's edit-profile screen end to end against the shared fake server: a full edit
 * with a new photo, the order of the form's required-field checks followed by a server refusal,
 * and a photo that vanishes before submit. Each test logs a user in, builds the screen, then
 * types, taps and hands picker results back through Robolectric shadows. The helpers find popup
 * menu rows and give the screen a freshly written PNG. Results are read back from the server's
 * stored user and uploads, the session, toasts, snackbars and the next started activity.
 */
package com.minovan.android.eculaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.util.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class ProfileTest extends AppTestBase {

    /** Taps the item with that title in the popup menu last shown. */
    private static void pick(String title) {
        // Idling first lets the popup opened by the preceding click finish showing; the idle after
        // the loop runs whatever the item click posts.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content view may hold its list below other layouts, so listIn searches the
        // tree for it.
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are MenuItem objects compared by title text; the loop goes on after a match, so
            // every row with that title is clicked.
            if (((MenuItem) list.getItemAtPosition(i)).getTitle().toString().equals(title)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listIn(View view) {
        // Depth first: a ListView is returned as is, otherwise each child of a ViewGroup is
        // searched in order and the first hit wins; a plain view, or a group holding no list,
        // gives null.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private static EditText field(EditProfileActivity screen, int id) {
        return screen.findViewById(id);
    }

    /** A photo from the picker, storage permission granted. */
    private static void pickPhoto(EditProfileActivity screen) throws Exception {
        // Granted before the tap on the edit icon; the result fed back below is paired with
        // whatever activity that tap started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.profile_pic_edit_iv).performClick();
        // A real 700 by 700 PNG in the cache directory, fully written and closed by
        // try-with-resources before its file Uri is returned as the picker's result.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // getNextStartedActivity must still be the intent started by the tap above, so nothing may
        // start another activity in between.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void editedProfileIsStoredAndReplacesTheSession() throws Exception {
        loginUser("user@example.com");
        // setup runs create, start and resume, so the fields already hold the logged-in user's
        // values when the asserts read them.
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("Amit", field(screen, R.id.first_name_edt).getText().toString());
        assertEquals("user@example.com", field(screen, R.id.email_edt).getText().toString());
        assertEquals("110001", field(screen, R.id.zip_edt).getText().toString());
        assertEquals("Student", field(screen, R.id.user_type_edt).getText().toString());

        field(screen, R.id.dob).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's maximum date is not later than now, so a future birth date cannot be
        // chosen.
        assertTrue(date.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        // DatePicker months count from zero: month 2 here is March, and the field then shows
        // 2001-3-5, month plus one, with no zero padding.
        date.updateDate(2001, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2001-3-5", field(screen, R.id.dob).getText().toString());
        field(screen, R.id.user_gender).performClick();
        // Gender and then user type are chosen from popup menus opened by tapping their fields.
        pick("Female");
        field(screen, R.id.user_type_edt).performClick();
        pick("Employee");
        field(screen, R.id.first_name_edt).setText("Amita");
        field(screen, R.id.city_edt).setText("Gurgaon");

        pickPhoto(screen);
        // AccountTest.snack reads the snackbar the screen shows once the photo has been taken.
        assertEquals("Perfect!", AccountTest.snack(screen));

        screen.findViewById(R.id.submit_btn).performClick();
        // Submit runs asynchronously; the screen finishing marks the save as done, after which
        // exactly one photo upload is expected.
        waitUntil(screen::isFinishing);
        assertEquals(1, server.uploads.size());
        Map<String, String> stored = server.user("user@example.com");
        assertEquals("Amita", stored.get("FirstName"));
        assertEquals("Gurgaon", stored.get("City"));
        assertEquals("2001-3-5", stored.get("DOB"));
        assertEquals("Female", stored.get("Gender"));
        assertEquals("Employee", stored.get("Type"));
        // The session's LoginModel now carries the edited values, including the image URL exactly
        // as the server stored it.
        LoginModel session = new SessionManager(screen).getUserDetails().get("loginCredentialModel");
        assertEquals("Amita", session.getFirstName());
        assertEquals("Female", session.getGender());
        assertEquals(stored.get("ProfileImage"), session.getProfileImage());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // On success the screen starts MainActivity with selected_position "0", passed as a string
        // extra.
        assertEquals("0", next.getStringExtra("selected_position"));
    }

    @Test
    public void editProfileChecksInOrderThenShowsTheRefusal() {
        loginUser("user@example.com");
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // ids and messages are parallel arrays in the order the screen checks its fields.
        int[] ids = {R.id.first_name_edt, R.id.last_name_edt, R.id.mobile_edt, R.id.country_edt, R.id.state_edt,
                R.id.city_edt, R.id.zip_edt, R.id.address_edt};
        String[] messages = {"Please enter first name", "Please enter Last name", "Please enter mobile number",
                "Please enter Country name", "Please enter county/State name", "Please enter your City",
                "Please enter your Zip code", "Please enter your address"};
        for (int id : ids) {
            // Country and state get two spaces instead of an empty string, which shows that blanks
            // alone also fail those two checks.
            field(screen, id).setText(id == R.id.country_edt || id == R.id.state_edt ? "  " : "");
        }
        // Each submit stops at the first unfilled field, and filling it with "x" moves the next
        // submit on to the next check; with the first three filled, for instance, the message is
        // "Please enter Country name".
        for (int i = 0; i < ids.length; i++) {
            screen.findViewById(R.id.submit_btn).performClick();
            assertEquals(messages[i], AccountTest.snack(screen));
            field(screen, ids[i]).setText("x");
        }
        // The stored user is removed under the server's lock, so the now complete form reaches the
        // server and is refused.
        synchronized (server) {
            server.users.remove(server.user("user@example.com"));
        }
        screen.findViewById(R.id.submit_btn).performClick();
        // The refusal comes back as a toast and the screen stays open.
        waitUntil(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void photoGoneBeforeSubmitClosesTheDialogAndSaysSo() throws Exception {
        loginUser("user@example.com");
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        pickPhoto(screen);
        // The gallery copy of the picked photo is deleted, so submit finds no file: the progress
        // dialog is closed, a toast is shown and nothing is uploaded.
        RegistrationTest.removePictures();
        screen.findViewById(R.id.submit_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.uploads.size());
    }
}
