/*
 * Tests the alerts tab of MainActivity, opened with selected_position "2", which lists the
 * logged-in user's emergencies from the test server. Each test seeds server data under its lock,
 * then starts the activity through start(), which stores it in a shared field that later lambdas
 * read. The tests check row contents, clicks, deletion, pull-to-refresh, row recycling in the
 * adapter, the empty and offline states, and a refresh that fails after the fragment is gone.
 */
package com.minovan.android.eculaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minovan.android.eculaw.serviceprovider.ProviderPublicProfile;
import com.minovan.android.eculaw.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationTest extends AppTestBase {

    private MainActivity activity;

    @Test
    public void alertsListedCompletedOneDeletedRowOpensProvider() {
        ListView lv = showAlerts();
        // The list shows the newest first, so row 0 is emergency 3 (Assigned), row 1 is 2
        // (Pending) and row 2 is 1 (Completed).
        View assigned = lv.getChildAt(0), pending = lv.getChildAt(1), completed = lv.getChildAt(2);
        assertEquals("Ravi Kumar", text(assigned, R.id.name_tv));
        assertEquals("2024-01-03 10:00:00", text(assigned, R.id.posted_date_tv));
        assertEquals("Your request has been Assigned", text(assigned, R.id.primary_tv));
        assertEquals("No service provider Assigned", text(pending, R.id.name_tv));
        // Only the completed row offers deletion.
        assertEquals(View.GONE, assigned.findViewById(R.id.icon_delete).getVisibility());
        assertEquals(View.VISIBLE, completed.findViewById(R.id.icon_delete).getVisibility());
        // The provider picture loads later from the URL seeded in showAlerts. The wait ends once a
        // bitmap 64 pixels wide replaces what was shown before.
        waitUntil(() -> width(assigned.findViewById(R.id.menu_iv)) == 64);

        // The pending emergency has an empty provider id, so a click gives a toast instead of
        // opening a profile.
        pending.performClick();
        assertEquals("Service Provider Not Assigned", ShadowToast.getTextOfLatestToast());
        assigned.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The queued intent is fed into a new profile activity, so the extras the row passes are
        // what the profile displays.
        ProviderPublicProfile profile = Robolectric.buildActivity(ProviderPublicProfile.class, next).setup().get();
        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.name_tv)).getText().toString());
        waitUntil(() -> width(profile.findViewById(R.id.profile_iv)) == 64);

        // Deletes emergency 1. The server keeps 2 and 3 in insertion order, so 2 is first.
        completed.findViewById(R.id.icon_delete).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("Delete Sucessfull", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.emergencies.size());
        assertEquals("2", server.emergencies.get(0).get("Emergency_Id"));
    }

    @Test
    public void pullShowsTheNewStatus() throws Exception {
        ListView lv = showAlerts();
        synchronized (server) {
            // Index 2 is emergency 3, the newest, which the refreshed list shows in row 0.
            server.emergencies.get(2).put("Emergency_AStatus", "Accepted");
        }
        pull(activity.findViewById(R.id.container_items));
        waitUntil(() -> "Your request has been Accepted".equals(text(lv.getChildAt(0), R.id.primary_tv)));
    }

    @Test
    public void recycledCompletedRowShowsNoDeleteIconNorOldPictureForAnOpenRequest() {
        ListAdapter adapter = showAlerts().getAdapter();
        // A null convertView makes the adapter inflate a new row for position 2, the completed
        // one.
        View row = adapter.getView(2, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon_delete).getVisibility());
        waitUntil(() -> width(row.findViewById(R.id.menu_iv)) == 64);
        // Reusing that row for the pending position must hide the delete icon and swap the loaded
        // picture back to the placeholder drawable.
        assertSame(row, adapter.getView(1, row, null));
        assertEquals(View.GONE, row.findViewById(R.id.icon_delete).getVisibility());
        Drawable picture = ((ImageView) row.findViewById(R.id.menu_iv)).getDrawable();
        assertEquals(R.drawable.demo_profile, shadowOf(picture).getCreatedFromResId());
    }

    @Test
    public void noAlertsShowsTheEmptyTextAndOfflineSaysSo() {
        loginUser("user@example.com");
        // No emergencies are seeded, so the list is hidden and the empty text is shown.
        ListView lv = start().findViewById(R.id.lv);
        TextView empty = activity.findViewById(R.id.no_value_tv);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals("No requests yet. Your help requests will show here.", empty.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // A second start while offline shows the toast instead of loading.
        start();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    /** The user's three requests (completed, pending, assigned to Ravi Kumar), listed newest first. */
    private ListView showAlerts() {
        loginUser("user@example.com");
        synchronized (server) {
            // Points the provider's picture at the server so rows and the profile have an image to
            // load.
            server.user("provider@example.com").put("ProfileImage", Constants.BASE_URL + "images/police.png");
            addEmergency("1", "1", "Completed");
            addEmergency("2", "", "Pending");
            addEmergency("3", "1", "Assigned");
        }
        ListView lv = start().findViewById(R.id.lv);
        waitUntil(() -> lv.getChildCount() == 3);
        return lv;
    }

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("selected_position", "2")).setup().get();
        return activity;
    }

    private void addEmergency(String id, String providerId, String status) {
        Map<String, String> e = new LinkedHashMap<>();
        e.put("Emergency_Id", id);
        e.put("UserId", "3");
        // The id becomes the last digit of the entry date, so higher ids are later. A two-digit id
        // would break the date's format.
        e.put("Emergency_EntryDate", "2024-01-0" + id + " 10:00:00");
        e.put("Emergency_AStatus", status);
        e.put("ServiceProvider_UserId", providerId);
        e.put("ServiceProvider_Status", status);
        server.emergencies.add(e);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int width(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        // Returns 0 when there is no drawable or the drawable is not a BitmapDrawable.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void leavingBeforeTheReloadFailsShowsNothing() {
        loginUser("user@example.com");
        NotificationFragment alerts = (NotificationFragment) start().getSupportFragmentManager().findFragmentById(R.id.fragment);
        waitUntil(() -> activity.findViewById(R.id.no_value_tv).getVisibility() == View.VISIBLE);
        server.stop(); // the server can no longer be reached
        // Starts a reload that fails, because the server was just stopped.
        alerts.onRefresh();
        // commitNow removes the fragment synchronously, before the failure can come back.
        activity.getSupportFragmentManager().beginTransaction().remove(alerts).commitNow(); // the user leaves
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end); // the failure arrives meanwhile
        // No toast at all was shown, neither for the failed reload nor for any other step of the
        // test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
