/*
 * Tests the nearby tab of MainActivity. It seeds extra users on the server, grants location
 * permissions, turns on the network provider and feeds location fixes through the LocationManager
 * shadow. The GoogleMap handed to getMapAsync is kept in a field, and the marker titles it holds
 * are how the tests read what each tab shows. Tabs are switched between fixes, and connectivity is
 * cut near the end, so each step depends on the state the previous one left.
 */
package com.minovan.android.eculaw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NearByTest extends AppTestBase {

    /**
     * Null until the getMapAsync callback runs, which is why the first wait checks it before
     * reading markers.
     */
    private GoogleMap map;

    @Test
    public void nearbyTabMarksEachListAroundTheFix() {
        // All three users share the longitude set in addUser. Only the first two are expected on
        // the users tab after the first fix.
        addUser("10", "Neha Gupta", "28.6150");
        addUser("11", "Arjun Mehta", "28.6400");
        addUser("12", "Far Away", "27.1767");
        loginUser("user@example.com");
        // lats is static and would carry over from earlier tests, so it is cleared to prove that
        // this fix writes it.
        MainActivity.lats = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // fix() builds NETWORK_PROVIDER locations, so that provider must be enabled for the
        // simulated fixes to be delivered.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("selected_position", "0")).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The tab strip stays hidden until the nearby item of the bottom navigation is tapped.
        assertEquals(View.GONE, tabs.getVisibility());
        tap(activity, R.id.navigation_nearby);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());
        NearByMapFragment nearby = (NearByMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ((SupportMapFragment) nearby.getChildFragmentManager().findFragmentById(R.id.map_container))
                .getMapAsync(m -> map = m);

        shadowOf(lm).simulateLocation(fix(28.6139, 77.2090));
        // The first fix produces six markers on tab 0. Only the first two titles are checked, in
        // the order the markers were added.
        waitUntil(() -> map != null && titles().size() == 6);
        assertEquals("28.6139", MainActivity.lats);
        assertEquals(Arrays.asList("Parliament Street Police Station", "Ram Manohar Lohia Hospital"), titles().subList(0, 2));

        tabs.getTabAt(1).select();
        waitUntil(() -> titles().size() == 2);
        assertEquals(Arrays.asList("Neha Gupta", "Arjun Mehta"), titles());

        tabs.getTabAt(2).select();
        // The previous tab also showed two markers, so a count would not show the switch. The wait
        // is on a title that only this tab lists.
        waitUntil(() -> titles().contains("Ravi Kumar"));
        assertEquals(Arrays.asList("Ravi Kumar", "Priya Sharma"), titles());

        // SmartLocation takes a new fix every 2.5 s at most
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Lands on coordinates far from every seeded entry. Tab 2 is still selected and ends with
        // no markers and a toast.
        shadowOf(lm).simulateLocation(fix(51.5, -0.12));
        waitUntil(() -> titles().isEmpty());
        assertEquals("No record found", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tabs.getTabAt(0).select();
        // Checked without waiting, so the offline toast is shown on the tab switch itself, before
        // any request is made.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        tap(activity, R.id.navigation_notifications);
        assertEquals(View.GONE, tabs.getVisibility());
        tap(activity, R.id.navigation_nearby);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        tap(activity, R.id.navigation_home);
        assertEquals(View.GONE, tabs.getVisibility());
    }

    /**
     * Idling the main looper lets the tap's posted work finish before visibility is checked.
     */
    private static void tap(MainActivity activity, int item) {
        activity.findViewById(item).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Titles keep the map's marker order, which the list assertions depend on.
        for (MarkerOptions marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both timestamps are set to the present; a new Location otherwise carries zero for each.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void addUser(String id, String name, String lat) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("UserId", id);
        u.put("UserName", name);
        u.put("UserType", "User");
        u.put("Lat", lat);
        u.put("Lng", "77.2100");
        // Changed under the server's lock, the same lock the other tests take before editing
        // server data.
        synchronized (server) {
            server.users.add(u);
        }
    }
}
