/*
 * Tests login, logout and SessionManager calls against the test server that AppTestBase provides.
 * Screens are driven by typing and clicking, and results are read back from the shadows: started
 * intents, the latest alert dialog and the latest toast. The Application's queue of started
 * activities is shared across each test, and next() takes one entry per call, so consecutive calls
 * must match the order in which the code under test launches screens. The session field reads the
 * stored login that the activities leave behind.
 */
package com.minovan.android.eculaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.serviceprovider.ProviderMainActivity;
import com.minovan.android.eculaw.util.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginLogoutTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same Application the activities use, so the assertions see the login state
     * those activities persist.
     */
    private final SessionManager session = new SessionManager(app);

    /**
     * Returns right after the click, without waiting. Callers then wait on isFinishing or a toast,
     * because the server answers later.
     */
    private UserLoginActivity login(String email, String password) {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_edt)).setText(email);
        ((EditText) activity.findViewById(R.id.password_edt)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    /**
     * Removes one launch from the Application's queue and returns its class name. It returns null
     * when nothing is queued, which is how the tests show that no screen was opened.
     */
    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Idling the main looper after the click runs the work the button posts, so assertions see its
     * effects.
     */
    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userAndProviderLandOnTheirHome() {
        UserLoginActivity activity = login("user@example.com", "user12345");
        waitUntil(activity::isFinishing);
        // Read from the login activity's own shadow, not from the Application, because that
        // activity started the home screen.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("selected_position"));
        LoginModel model = session.getUserDetails().get(SessionManager.Login_Credential_Model);
        assertEquals("3", model.getUserId());
        assertEquals("user@example.com", model.getEmailId());
        assertEquals("9123456780", model.getPhone());

        // A fresh login activity for the provider account, in the same test and on the same
        // session.
        activity = login("provider@example.com", "provider123");
        waitUntil(activity::isFinishing);
        assertEquals(ProviderMainActivity.class.getName(), next());
        assertTrue(session.isProLogIn());
        assertEquals("1", session.getProviderDetails().get(SessionManager.Login_Credential_Model_Provider).getUserId());
    }

    @Test
    public void loginChecksAndRefusal() {
        // A single space counts as an empty email, so the check happens before any request is
        // sent.
        UserLoginActivity activity = login(" ", "x");
        assertEquals("Email field should not be empty", RegistrationTest.snackbar(activity));
        activity = login("user@example.com", " ");
        assertEquals("Password field should not be empty", RegistrationTest.snackbar(activity));
        // A wrong password is refused by the server. The test waits for the toast, then checks
        // that no session was stored and no screen was started.
        login("user@example.com", "wrong-password");
        waitUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isLoggedIn());
        assertNull(next());
    }

    @Test
    public void logoutAsksThenTellsServerAndClearsSession() {
        LoginModel model = loginUser("user@example.com");
        model.setPlayerID("player-7"); // logout sends it as getPlayer_id (a null part fails the request)
        session.createLoginSession(model);
        // The server-side record gets the same player id, so the later check can see logout blank
        // it to an empty string.
        server.user("user@example.com").put("PlayerId", "player-7");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();

        account.findViewById(R.id.logout).performClick();
        // Cancelling the dialog must leave the session and the account screen untouched. The
        // second click below reopens the dialog.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(session.isLoggedIn());
        assertFalse(account.isFinishing());

        account.findViewById(R.id.logout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(account::isFinishing);
        assertFalse(session.isLoggedIn());
        assertEquals("", server.user("user@example.com").get("PlayerId"));
        // the login screen opens over the entry screen, which clears the screens above it
        assertEquals(UserLoginActivity.class.getName(), next());
        assertEntryClearsTop();
    }

    @Test
    public void offlineLoginAndLogoutSayNoInternet() {
        // A null active network makes the app treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login("user@example.com", "user12345");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        loginUser("user@example.com");
        // Clearing the toast left by loginUser makes the later assertion reflect only the logout
        // attempt.
        ShadowToast.reset();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.logout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void logoutWithNoStoredLoginEndsOnTheLoginScreen() {
        // No loginUser call here, so no login is stored. Logout still finishes the screen and
        // queues the login screen, then the entry screen, in that order.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.logout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(account.isFinishing());
        assertEquals(UserLoginActivity.class.getName(), next());
        assertEquals(EntryActivity.class.getName(), next());
    }

    @Test
    public void providerLogsOutToEntry() {
        loginProvider("provider@example.com");
        ProviderMainActivity home = Robolectric.buildActivity(ProviderMainActivity.class).setup().get();
        // The logout item of the options menu clears the provider login at once; no dialog is
        // asserted.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertNull(session.getProviderDetails().get(SessionManager.Login_Credential_Model_Provider));
        assertEntryClearsTop();
        assertTrue(home.isFinishing());
    }

    @Test
    public void sessionManagerCalls() {
        // With no stored login, checkLogin queues the login screen. After loginUser, it queues
        // MainActivity instead.
        session.checkLogin();
        assertEquals(UserLoginActivity.class.getName(), next());
        loginUser("user@example.com");
        session.checkLogin();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Built from the exact intent checkLogin queued, so its extras are exercised too.
        Robolectric.buildActivity(MainActivity.class, home).setup(); // opens without a crash

        Activity screen = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Uses an activity context, because alert dialogs need an activity window. The
        // Application-based session cannot show them.
        SessionManager onScreen = new SessionManager(screen);
        onScreen.aleartLogin();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UserLoginActivity.class.getName(), next());
        // A confirmed aleartLogOut clears the session, queues the login screen and then the entry
        // screen, shows a toast and finishes the host activity.
        onScreen.aleartLogOut();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(session.isLoggedIn());
        assertEquals(UserLoginActivity.class.getName(), next());
        assertEquals(EntryActivity.class.getName(), next());
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    private void assertEntryClearsTop() {
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        // Masks the flags, so other flags may also be set; only CLEAR_TOP is required.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, entry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
