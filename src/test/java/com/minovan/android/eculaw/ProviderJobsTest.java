/*
 * Covers the service provider's side of requests against the shared fake server. The tests
 * exercise the job list and the job details screen, with its requester data, map, two-minute
 * countdown and automatic rejection, then accepting and rejecting, leaving the screen, missing
 * location, refusals, no network, calling the requester, and a reload that fails after the list is
 * gone. job puts an emergency record on the server and returns that same map, so a test can read
 * the status the app's answer set. home and the open overloads log the provider in, wait for the
 * list and open a row's details, with or without location permission. A Geocoder shadow gives
 * every point a name.
 */
package com.minovan.android.eculaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.minovan.android.eculaw.other.MySupportMapFragment;
import com.minovan.android.eculaw.serviceprovider.JobDetailsActivity;
import com.minovan.android.eculaw.serviceprovider.ProviderEditProfileActivity;
import com.minovan.android.eculaw.serviceprovider.ProviderMainActivity;
import com.minovan.android.eculaw.serviceprovider.ProviderNotificationFragment;
import com.minovan.android.eculaw.util.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The shadow applies to every test in the class, so every Geocoder the app creates returns the
 * fixed name.
 */
@Config(shadows = ProviderJobsTest.NamedPlaces.class)
public class ProviderJobsTest extends AppTestBase {

    /** The geocoder names every point "Near lat, lng". */
    @Implements(Geocoder.class)
    public static class NamedPlaces {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // One address whose first line is built from the coordinates: 28.6139 and 77.209 give
            // "Near 28.6139, 77.209". The max argument is ignored.
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "Near " + lat + ", " + lng);
            return Collections.singletonList(a);
        }
    }

    private Map<String, String> job(String id) {
        Map<String, String> e = new LinkedHashMap<>();
        // Key and value pairs are read two at a time below. The id also forms the last digit of
        // the entry date, so with single-digit ids a larger id is a later job, and the list shows
        // it first.
        String[] kv = {"Emergency_Id", id, "UserId", "3", "Emergency_Service", "1", "Emergency_Service_Type", "1",
                "Emergency_Lat", "28.6139", "Emergency_Lng", "77.209", "Emergency_Type", "Normal", "Emergency_Comment", "",
                "Emergency_EntryDate", "2024-05-0" + id + " 10:00:00", "Emergency_AStatus", "Assigned",
                "ServiceProvider_UserId", "1", "ServiceProvider_Status", "Assigned"};
        for (int i = 0; i < kv.length; i += 2) e.put(kv[i], kv[i + 1]);
        // The server's list is changed under its lock, like the other changes these tests make to
        // server data.
        synchronized (server) {
            server.emergencies.add(e);
        }
        // The returned map is the one the server holds, so status changes the server makes show up
        // in it.
        return e;
    }

    private ProviderMainActivity home() {
        loginProvider("provider@example.com");
        ProviderMainActivity home = Robolectric.buildActivity(ProviderMainActivity.class).setup().get();
        final ListView lv = home.findViewById(R.id.lv);
        final TextView none = home.findViewById(R.id.no_value_tv);
        // Jobs load asynchronously; the wait ends once the list has a row or the empty-list
        // message is visible.
        waitUntil(() -> lv.getChildCount() > 0 || none.getVisibility() == View.VISIBLE);
        return home;
    }

    /** Taps the job at the given row of the provider's list, with location on, and opens its details. */
    private JobDetailsActivity open(int row) {
        return open(home(), row);
    }

    private JobDetailsActivity open(ProviderMainActivity home, int row) {
        return open(home, row, true).get();
    }

    private ActivityController<JobDetailsActivity> open(ProviderMainActivity home, int row, boolean location) {
        ((ListView) home.findViewById(R.id.lv)).getChildAt(row).performClick();
        // Location is granted only when asked, and before the details screen is built, so its
        // setup already sees the permission.
        if (location) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // The network provider is enabled in every case, so only the permission differs between
        // the two paths.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<JobDetailsActivity> details = Robolectric.buildActivity(JobDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // Idling runs the work the details screen posted during setup before the caller's checks.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private String text(JobDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsTheProvidersJobsAndLeadsToProfile() {
        // With no jobs on the server, the list shows its empty message.
        ProviderMainActivity empty = home();
        assertEquals("No jobs yet. Jobs assigned to you will show here.",
                ((TextView) empty.findViewById(R.id.no_value_tv)).getText().toString());

        job("1");
        Map<String, String> panic = job("2");
        // Job 2 has no service and the type Panic, and its row shows "Panic" in the service
        // column; it sits at row 0 as the later entry.
        panic.put("Emergency_Service", "");
        panic.put("Emergency_Type", "Panic");
        ProviderMainActivity home = home();
        ListView lv = home.findViewById(R.id.lv);
        assertEquals("Panic", ((TextView) lv.getChildAt(0).findViewById(R.id.service_tv)).getText().toString());
        View row = lv.getChildAt(1);
        assertEquals("Amit Verma", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("Police", ((TextView) row.findViewById(R.id.service_tv)).getText().toString());
        assertEquals("Assigned", ((TextView) row.findViewById(R.id.status_tv)).getText().toString());
        assertEquals("2024-05-01 10:00:00", ((TextView) row.findViewById(R.id.posted_date_tv)).getText().toString());
        // The profile menu item opens the provider's edit-profile screen.
        shadowOf(home).clickMenuItem(R.id.action_profile);
        assertEquals(ProviderEditProfileActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsShowRequesterMapAndRejectByThemselvesAfterTwoMinutes() {
        Map<String, String> job = job("1");
        JobDetailsActivity a = open(0);
        assertEquals("Amit Verma", text(a, R.id.job_name_tv));
        assertEquals("9123456780", text(a, R.id.phone_tv));
        assertEquals("user@example.com", text(a, R.id.email_tv));
        assertEquals("Police", text(a, R.id.location_tv));
        assertEquals("Assigned", text(a, R.id.job_status_tv));
        // This is the NamedPlaces text for the job's point, followed by a newline.
        assertEquals("Near 28.6139, 77.209\n", text(a, R.id.compant_name_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
        // The countdown reads 00:01:59 right after opening and drops by one for each second of
        // looper time, as the next check shows.
        assertEquals("00:01:59", text(a, R.id.countdownText));

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(28.62);
        here.setLongitude(77.21);
        // A fix near the requester feeds the provider's own marker and the line between the two
        // points.
        shadowOf(locationManager()).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01:58", text(a, R.id.countdownText));
        final GoogleMap[] shown = new GoogleMap[1];
        ((MySupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = shown[0];
        // Marker 0 is the provider's position, titled with Helper.distance plus " km"; marker 1 is
        // the requester, and so is the line's second point.
        assertEquals(2, map.getMarkers().size());
        MarkerOptions mine = map.getMarkers().get(0);
        assertEquals(Helper.distance(28.62, 77.21, 28.6139, 77.209) + " km", mine.getTitle());
        assertEquals(28.62, mine.getPosition().latitude, 1e-9);
        assertEquals(28.6139, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(77.209, line.get(1).longitude, 1e-9);
        // the next fix replaces the marks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Location(here) copies the first fix; a new latitude and the current elapsed time make it
        // a later, different fix.
        Location next = new Location(here);
        next.setLatitude(28.7);
        next.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(next);
        shadowOf(Looper.getMainLooper()).idle();
        // Still two markers and one line, so the screen clears the old marks rather than adding to
        // them.
        assertEquals(2, map.getMarkers().size());
        assertEquals(28.7, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(1, map.getPolylines().size());

        // Two minutes of looper time run the countdown out; the screen then rejects the job itself
        // and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitUntil(a::isFinishing);
        assertEquals("Rejected", job.get("Emergency_AStatus"));
        assertEquals("Request rejected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptAndRejectChangeTheJobAndTheRequesterSeesIt() throws Exception {
        Map<String, String> first = job("1");
        Map<String, String> second = job("2");
        ProviderMainActivity home = home();
        // Row 1 is job 1, because the later job 2 sits at row 0.
        JobDetailsActivity a = open(home, 1);
        a.findViewById(R.id.accept_btn).performClick();
        waitUntil(a::isFinishing);
        assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());
        assertEquals("Accepted", first.get("Emergency_AStatus"));

        // The same list is reused, and row 0 is job 2.
        a = open(home, 0);
        a.findViewById(R.id.delete_btn).performClick();
        waitUntil(a::isFinishing);
        assertEquals("Rejected", second.get("Emergency_AStatus"));
        // back on the same list, a pull shows both answers, and an answered job has no Accept/Reject
        ListView lv = home.findViewById(R.id.lv);
        // pull drives the list's refresh; the wait ends when row 0 shows job 2's new status.
        pull(home.findViewById(R.id.container_items));
        waitUntil(() -> "Rejected".equals(((TextView) lv.getChildAt(0).findViewById(R.id.status_tv)).getText().toString()));
        assertEquals("Accepted", ((TextView) lv.getChildAt(1).findViewById(R.id.status_tv)).getText().toString());
        // Opening an answered job again leaves the fab gone.
        assertEquals(View.GONE, open(home, 1).findViewById(R.id.fab).getVisibility());

        // Switched to the requester's account, MainActivity opened at position "2" lists the two
        // answers as alerts, the rejection first.
        loginUser("user@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("selected_position", "2")).setup().get();
        ListView alerts = main.findViewById(R.id.lv);
        waitUntil(() -> alerts.getChildCount() == 2);
        assertEquals("Your request has been Rejected",
                ((TextView) alerts.getChildAt(0).findViewById(R.id.primary_tv)).getText().toString());
        assertEquals("Your request has been Accepted",
                ((TextView) alerts.getChildAt(1).findViewById(R.id.primary_tv)).getText().toString());
    }

    @Test
    public void leavingByTheBackArrowStopsTheCountdownAndTheLocation() {
        Map<String, String> job = job("1");
        ActivityController<JobDetailsActivity> c = open(home(), 0, true);
        // One location listener is registered while the details screen is up.
        assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());
        Toolbar bar = c.get().findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, and the back arrow is one of them;
        // clicking it finishes the screen.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(c.get().isFinishing());
        // Finishing does not destroy the activity, so the controller runs the rest of the
        // lifecycle, after which the listener is gone.
        c.pause().stop().destroy();
        assertEquals(0, shadowOf(locationManager()).getLocationUpdateListeners().size());
        // Two minutes later the countdown text is unchanged and the job is still Assigned, so
        // leaving stopped the timer and no automatic rejection was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("00:01:59", text(c.get(), R.id.countdownText));
        assertEquals("Assigned", job.get("Emergency_AStatus"));
    }

    @Test
    public void withoutLocationTheButtonsStillAnswerTheJob() {
        Map<String, String> job = job("1");
        JobDetailsActivity a = open(home(), 0, false).get();
        // Two seconds let the screen handle the missing permission first; the toast reset then
        // makes the wait below catch only the answer's toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // location denied
        ShadowToast.reset();
        a.findViewById(R.id.accept_btn).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());
        assertEquals("Accepted", job.get("Emergency_AStatus"));
    }

    @Test
    public void answerRefusedOrOfflineKeepsTheJobOpen() {
        Map<String, String> job = job("1");
        JobDetailsActivity a = open(0);
        synchronized (server) {
            // Moving the job to another provider id makes the server refuse the accept with "No
            // such job", and the screen stays open.
            job.put("ServiceProvider_UserId", "2");
        }
        a.findViewById(R.id.accept_btn).performClick();
        waitUntil(() -> "No such job".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the reject fail at once with a toast and no request, so the
        // status stays Assigned.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.delete_btn).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("Assigned", job.get("Emergency_AStatus"));
        ShadowToast.reset(); // the job list, offline
        // Building the job list while offline also toasts the missing connection.
        Robolectric.buildActivity(ProviderMainActivity.class).setup();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callButtonAsksForCallPermissionThenDialsTheRequester() {
        job("1");
        JobDetailsActivity a = open(0);
        a.findViewById(R.id.call_btn).performClick();
        // The first tap only asks for CALL_PHONE, and Robolectric records that request as a
        // started REQUEST_PERMISSIONS activity.
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // the permission request comes first; no call yet
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        // After the grant, 300 ms of looper time pass before the call intent with the requester's
        // tel: Uri is expected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9123456780", call.getDataString());
    }

    @Test
    public void leavingBeforeTheReloadFailsShowsNothing() {
        ProviderMainActivity home = home();
        ProviderNotificationFragment jobs = (ProviderNotificationFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The refresh starts against the stopped server, and the fragment is removed right after,
        // before the failure can come back.
        server.stop(); // the server can no longer be reached
        jobs.onRefresh();
        home.getSupportFragmentManager().beginTransaction().remove(jobs).commitNow(); // the provider leaves
        ShadowToast.reset();
        // One second of wall-clock time, not looper time, gives the failing request time to
        // return; no toast may appear because the fragment is gone.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end); // the failure arrives meanwhile
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
