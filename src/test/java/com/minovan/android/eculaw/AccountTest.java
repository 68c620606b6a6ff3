/*
 * Robolectric tests for the account area. They cover the toolbar picture opening the account
 * screen with the session user's details and links, and the rule that Back exits only on a second
 * press within three seconds. They also cover the change-password form's local checks before the
 * server decides, and the helpline list with its permission-gated call. Each test seeds the
 * session from the per-test server user and drives the paused main looper. The static helpers
 * snack, start and main are reused by other test classes.
 */
package com.minovan.android.eculaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.widget.CircularImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountTest extends AppTestBase {

    /** The text of the Snackbar last shown in the activity's window. */
    static String snack(Activity activity) {
        // Runs pending main-thread work so the Snackbar's view has been added before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the recursive search record a match through its parameter.
        TextView[] last = new TextView[1];
        // The whole decor view is searched, so a Snackbar shown anywhere in the window is found.
        find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, last);
        // If no Snackbar text view exists, last[0] stays null and the call throws, failing the
        // test.
        return last[0].getText().toString();
    }

    private static void find(View view, int id, TextView[] last) {
        // Pre-order walk: a node is checked before its children, so later matches overwrite
        // earlier ones and the last one visited wins.
        if (view.getId() == id) last[0] = (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, last);
        }
    }

    static <T extends Activity> T start(Activity from, Class<T> expected) {
        // Pops the intent the shadow recorded, checks its target, then builds the activity from
        // that same intent so its extras reach the new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static MainActivity main() {
        // The position is passed as the string "0". HomeTest uses the same extra and value for the
        // home tab.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("selected_position", "0")).setup().get();
    }

    @Test
    public void toolbarPictureOpensAccountWithSessionUserAndItsLinks() {
        // Gives the seeded user a picture URL on the test server, so the account screen has
        // something to load.
        server.user("user@example.com").put("ProfileImage", Constants.BASE_URL + "images/police.png");
        loginUser("user@example.com");
        MainActivity main = main();
        main.findViewById(R.id.toolbar).findViewById(R.id.profile_iv).performClick();
        AccountActivity account = start(main, AccountActivity.class);

        assertEquals("21 Ashoka Road", ((TextView) account.findViewById(R.id.tvNumber1)).getText().toString());
        assertEquals("9123456780", ((TextView) account.findViewById(R.id.tvNumber2)).getText().toString());
        assertEquals("user@example.com", ((TextView) account.findViewById(R.id.tvNumber3)).getText().toString());
        final CircularImageView picture = account.findViewById(R.id.propic);
        // the server's 64 px picture replaces the 48 px placeholder
        waitUntil(() -> picture.getDrawable().getIntrinsicWidth() == 64);

        // links and screens are parallel arrays: clicking links[i] must start screens[i].
        int[] links = {R.id.fab, R.id.change_password_tv, R.id.helpline, R.id.addfamily};
        Class<?>[] screens = {EditProfileActivity.class, ChangePasswordActivity.class, HelpLineActivity.class,
                FamilyActivity.class};
        for (int i = 0; i < links.length; i++) {
            account.findViewById(links[i]).performClick();
            // getNextStartedActivity pops each intent, so every pass checks only the screen just
            // started.
            assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }
        account.findViewById(R.id.gallery).performClick();
        GalleryActivity gallery = start(account, GalleryActivity.class);
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        assertEquals("Gallery", toolbar.getTitle().toString());
        // The navigation button is the toolbar's ImageButton child, so clicking it should finish
        // the gallery.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // back arrow
        }
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinThreeSecondsLeaves() {
        loginUser("user@example.com");
        MainActivity main = main();
        // The first Back only warns and keeps the activity running.
        main.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 3.1 s the three-second window has passed, so the next Back counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Cleared so the next assertion sees only a toast shown from here on.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This Back comes 2.5 s after the previous one, inside the window, so the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void changePasswordChecksThenServerDecides() {
        loginUser("user@example.com");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText old = screen.findViewById(R.id.input_old_password_edt);
        EditText pass = screen.findViewById(R.id.new_password_edt);
        EditText retype = screen.findViewById(R.id.retype_password_edt);
        View save = screen.findViewById(R.id.save_btn);
        // Each row holds old, new and retype texts plus the expected Snackbar. Each step fills one
        // more field, so exactly one more check passes; "abc12" has only five characters.
        String[][] steps = {
                {"", "", "", "Old Password field should not be empty"},
                {"wrong1", "", "", "New Password field should not be empty"},
                {"wrong1", "abc12", "", "Password should be minimum 6 characters"},
                {"wrong1", "newpass1", "", "Retype Password field should not be empty"},
                {"wrong1", "newpass1", "newpass2", "New Password should not match with Retype password."}};
        for (String[] step : steps) {
            old.setText(step[0]);
            pass.setText(step[1]);
            retype.setText(step[2]);
            save.performClick();
            assertEquals(step[3], snack(screen));
        }
        // With the retype matching, every local check passes and the request goes to the server,
        // which refuses the wrong old password.
        retype.setText("newpass1");
        save.performClick();
        waitUntil(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The stored password is still the seeded one, so the refused change wrote nothing.
        assertEquals("user12345", server.user("user@example.com").get("Password"));

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screen report offline and send nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        old.setText("user12345");
        save.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // The saved network info is restored so the next save can reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);

        save.performClick();
        waitUntil(screen::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", server.user("user@example.com").get("Password"));

        // a new login with the new password opens the home screen
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edt)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.password_edt)).setText("newpass1");
        // A fresh login with the new password proves the server stored it.
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helplinesListedAndCallAsksThenDials() {
        final HelpLineActivity screen = Robolectric.buildActivity(HelpLineActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recycler);
        // Waits until rows are laid out from the server's reply; at least two children are needed
        // because row 1 is tapped below.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
        assertEquals(5, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("India", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("112", ((TextView) row.findViewById(R.id.phone_number)).getText().toString());

        // Tapping call on the second row first asks for CALL_PHONE instead of dialling.
        list.getChildAt(1).findViewById(R.id.call_btn).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen).getNextStartedActivity(); // the permission request; no call yet
        // Half a second passes with no call started while the permission is still missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
        // Once the permission is granted, the screen goes on to dial on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the second row's.
        assertEquals("tel:911", call.getDataString());
    }
}
