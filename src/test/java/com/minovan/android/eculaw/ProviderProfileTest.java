/*
 * Tests the provider's edit-profile screen, reached from the provider home's profile menu item.
 * The cases are choosing services and saving, the offline notice with the order of the
 * required-field checks, and submitting with no provider in the session. Saved data is read back
 * from the fake server and the session, and messages come from toasts and from the snackbar
 * helper.
 */
package com.minovan.android.eculaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minovan.android.eculaw.serviceprovider.ProviderEditProfileActivity;
import com.minovan.android.eculaw.serviceprovider.ProviderMainActivity;
import com.minovan.android.eculaw.util.SessionManager;
import com.minovan.android.eculaw.widget.MultiSelectionSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ProviderProfileTest extends AppTestBase {

    /**
     * The required fields in the order the screen checks them, matched by index to the messages in
     * the offline test.
     */
    private static final int[] FIELDS = {R.id.first_name_edt, R.id.last_name_edt, R.id.mobile_edt, R.id.country_edt,
            R.id.state_edt, R.id.city_edt, R.id.zip_edt, R.id.address_edt};

    /** Provider home > profile, as the provider reaches it. */
    private ProviderEditProfileActivity open() {
        // Reached through the menu so the screen gets the same intent the home itself starts.
        loginProvider("provider@example.com");
        ProviderMainActivity home = Robolectric.buildActivity(ProviderMainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_profile);
        return Robolectric.buildActivity(ProviderEditProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private String snackbar(ProviderEditProfileActivity a) {
        // One second of looper time lets the snackbar appear; the newest snackbar is the last
        // child of the coordinator layout, so its text is read from there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup coordinator = a.findViewById(R.id.coordinatorLayout);
        return ((TextView) coordinator.getChildAt(coordinator.getChildCount() - 1)
                .findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void chosenServicesAndFormUpdateTheProviderAndTheSession() {
        ProviderEditProfileActivity a = open();
        final MultiSelectionSpinner services = a.findViewById(R.id.services_spinner);
        // The services list loads asynchronously, so the spinner is only tapped once its adapter
        // has entries.
        waitUntil(() -> services.getAdapter().getCount() > 0);
        services.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        // Four services are offered; items 0 and 2 are ticked and the positive button applies
        // them, so the spinner shows their names joined by ", ".
        assertEquals(4, items.getAdapter().getCount());
        assertEquals("Police", items.getAdapter().getItem(0).toString());
        assertEquals("Fire", items.getAdapter().getItem(2).toString());
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Police, Fire", services.getSelectedItem().toString());

        ((EditText) a.findViewById(R.id.first_name_edt)).setText("Ravindra");
        a.findViewById(R.id.submit_btn).performClick();
        waitUntil(a::isFinishing);
        // Positions 0 and 2 are saved as Service_Id "1, 3", and UserName joins the new first name
        // with the unchanged last name.
        assertEquals("1, 3", server.user("provider@example.com").get("Service_Id"));
        assertEquals("Ravindra Kumar", server.user("provider@example.com").get("UserName"));
        // The provider entry in the session is replaced with the edited model.
        assertEquals("Ravindra", new SessionManager(a).getProviderDetails()
                .get("loginCredentialModelProvider").getFirstName());
        assertEquals("Profile Update Sucessfull", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProviderMainActivity.class.getName(), next.getComponent().getClassName());
        // On success the screen starts ProviderMainActivity with selected_position "0".
        assertEquals("0", next.getStringExtra("selected_position"));
    }

    @Test
    public void offlineServicesAndFormChecksInOrder() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set before the screen is built, so the notice appears as the screen
        // opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        ProviderEditProfileActivity a = open();
        assertEquals("No internet connection", snackbar(a));

        String[] messages = {"Please enter first name", "Please enter Last name", "Please enter mobile number",
                "Please enter Country name", "Please enter county/State name", "Please enter your City",
                "Please enter your Zip code", "Please enter your address"};
        for (int id : FIELDS) {
            // country and state are trimmed: blanks count as empty there
            ((EditText) a.findViewById(id)).setText(id == R.id.country_edt || id == R.id.state_edt ? "  " : "");
        }
        // The same walk as the user form: each submit fails at the first unfilled field, and
        // filling it with "x" moves the next submit on to the next message.
        for (int i = 0; i < FIELDS.length; i++) {
            a.findViewById(R.id.submit_btn).performClick();
            assertEquals(messages[i], snackbar(a));
            ((EditText) a.findViewById(FIELDS[i])).setText("x");
        }
        // The server's stored first name is unchanged, so no submit was sent.
        assertEquals("Ravi", server.user("provider@example.com").get("FirstName"));
    }

    @Test
    public void withoutAProviderInTheSessionSubmitSaysSoAndLeavingStopsTheLocation() {
        // Location is granted and the network provider enabled so that the screen registers a
        // listener, which is checked at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // There is no login here, so the session holds no provider.
        ActivityController<ProviderEditProfileActivity> c = Robolectric.buildActivity(ProviderEditProfileActivity.class).setup();
        ProviderEditProfileActivity a = c.get();
        final MultiSelectionSpinner services = a.findViewById(R.id.services_spinner);
        waitUntil(() -> services.getAdapter().getCount() > 0);
        for (int id : FIELDS) {
            ((EditText) a.findViewById(id)).setText("x");
        }
        a.findViewById(R.id.submit_btn).performClick();
        // With every field filled, submit fails with "Something wrong" and the progress dialog is
        // closed.
        assertEquals("Something wrong", snackbar(a));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        // Destroying through the controller removes the screen's single location listener.
        c.pause().stop().destroy();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }
}
