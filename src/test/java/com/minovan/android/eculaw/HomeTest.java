/*
 * Tests MainActivity's home tab and the screens behind it: the category grid, storing the push id,
 * and the panic button's double tap, which posts an emergency and texts the family numbers. It
 * also covers offline behaviour, the shop action, and the details screen, where ticking a sub-type
 * either posts an emergency or opens a comment screen. home() logs in, grants location and SMS
 * permissions and feeds one location fix, so the coordinates the server stores are the ones passed
 * in. The Texts shadow records every SMS sent for the assertions.
 */
package com.minovan.android.eculaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minovan.android.eculaw.shopping.CategoryActivity;
import com.minovan.android.eculaw.util.SessionManager;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HomeTest extends AppTestBase {

    static final String USER = "user@example.com";
    Application app = RuntimeEnvironment.getApplication();
    /**
     * app and lm are set up again for each test, since JUnit makes a new instance per test method.
     */
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** Keeps every text sent (the stock shadow keeps only the last one); set for all tests in
     *  robolectric.properties, since SmsManager's one instance keeps the shadow it was made with. */
    @Implements(SmsManager.class)
    public static class Texts extends ShadowSmsManager {
        /**
         * Static and shared by every test, so the tests that check it clear it first.
         */
        static final List<String> SENT = new ArrayList<>();

        @Implementation
        protected void sendTextMessage(String to, String sc, String text, PendingIntent s, PendingIntent d) {
            // Stored as "number: text", the form the panic assertions compare against.
            SENT.add(to + ": " + text);
        }
    }

    /** The home tab after login, with the location, SMS permission and a first fix as on a phone. */
    MainActivity home(double lat, double lng) {
        loginUser(USER);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS);
        // The network provider is enabled because the fix below comes from it.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("selected_position", "0")).setup().get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The single fix sets the coordinates the app reports in any emergency it posts.
        shadowOf(lm).simulateLocation(fix);
        // Idling delivers the fix to the listeners the activity registered.
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.recycler);
    }

    static String snack(Activity a) {
        // Unlike AccountTest.snack, this neither idles nor searches the whole tree. It takes the
        // first match and gives null when no Snackbar is shown, so it can be polled.
        TextView t = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** True once Picasso has put the served 64 px picture in place of the 48 px placeholder. */
    static boolean served(ImageView iv) {
        Drawable d = iv.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
    }

    /** Waits for the next started activity and checks it is MainActivity on the notifications tab. */
    void opensNotifications(Activity a) {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The tab position arrives as the string "2".
        assertEquals("2", next.getStringExtra("selected_position"));
    }

    /** The named fields of the emergency the server stored last, joined by spaces. */
    String lastEmergency(String... keys) {
        synchronized (server) {
            Map<String, String> e = server.emergencies.get(server.emergencies.size() - 1);
            // Keys are looked up in the given order, so "a b" compares the fields positionally.
            return Arrays.stream(keys).map(e::get).collect(Collectors.joining(" "));
        }
    }

    @Test
    public void homeTabShowsCategoriesAndTapOpensDetails() {
        MainActivity main = home(28.6, 77.2);
        RecyclerView grid = grid(main);
        // Four children means all four categories have been bound.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("Police", "Ambulance", "Fire", "Lawyer"), names);
        // Waits for the third tile's picture, Fire, to come from the server.
        waitUntil(() -> served((ImageView) grid.getChildAt(2).findViewById(R.id.image_iv)));

        // Tapping the third tile passes its model to the details screen as a serializable extra.
        grid.getChildAt(2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Fire", ((com.minovan.android.eculaw.model.UserServiceListModel)
                next.getSerializableExtra("UserServiceListModel")).getService_Name());
    }

    @Test
    public void homeTabStartSavesPushIdInSessionAndOnServer() {
        String[] id = new String[1];
        // The callback stores the push user id in the array so the lambda can write it out.
        OneSignal.idsAvailable((userId, registrationId) -> id[0] = userId);
        home(28.6, 77.2);
        // The session already holds the id once home() returns; the server copy arrives later,
        // hence the wait below.
        assertEquals(id[0], new SessionManager(app).getUserDetails().get("loginCredentialModel").getPlayer_id());
        waitUntil(() -> id[0].equals(server.user(USER).get("PlayerId")));
    }

    @Test
    public void panicNeedsTwoTapsWithinTwoSecondsThenPostsAndTexts() {
        Texts.SENT.clear();
        // These coordinates must come back in the stored emergency.
        MainActivity main = home(28.55, 77.25);
        // family numbers saved after the home tab was built, as FamilyActivity stores them
        app.getSharedPreferences("SHARD", Context.MODE_PRIVATE).edit()
                .putStringSet("PHONE_KEY", new HashSet<>(Arrays.asList("9000000001", "9000000002"))).commit();
        View panic = main.findViewById(R.id.floatingActionButton);

        // A single tap only prompts.
        panic.performClick();
        assertEquals("Please click again to call for help", ShadowToast.getTextOfLatestToast());
        // 2.1 s passes, more than the two-second window for a second tap.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(2100));
        panic.performClick(); // the first tap is too long ago: this one only prompts again
        // Half a second later, nothing has been posted and no text has been sent.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(server.emergencies.isEmpty() && Texts.SENT.isEmpty());

        panic.performClick();
        waitUntil(() -> !server.emergencies.isEmpty());
        assertEquals("3 Panic 28.55 77.25",
                lastEmergency("UserId", "Emergency_Type", "Emergency_Lat", "Emergency_Lng"));
        String text = ": Help Me! \nI am in problem please help me.";
        // Compared as sets because the stored numbers have no fixed order; the size check rules
        // out duplicate texts.
        assertEquals(new HashSet<>(Arrays.asList("9000000001" + text, "9000000002" + text)), new HashSet<>(Texts.SENT));
        assertEquals(2, Texts.SENT.size());
        opensNotifications(main);
    }

    @Test
    public void offlineHomeTabSaysNoInternetButStillTexts() {
        // Stored before the home tab is built, unlike in the online panic test.
        app.getSharedPreferences("SHARD", Context.MODE_PRIVATE).edit()
                .putStringSet("PHONE_KEY", new HashSet<>(Arrays.asList("9000000001"))).commit();
        Texts.SENT.clear();
        // Going offline before the activity is created makes its start report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = home(28.6, 77.2);
        // The start reports offline both as a Snackbar and as a toast.
        assertEquals("No internet connection", snack(main));
        assertTrue(ShadowToast.showedToast("No internet connection"));
        ShadowToast.reset();

        View panic = main.findViewById(R.id.floatingActionButton);
        panic.performClick();
        panic.performClick();
        // Two quick taps trigger the panic; 2.5 s then lets any follow-up run before the checks.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(ShadowToast.showedToast("No internet connection"));
        // The text to family still goes out while offline, even though nothing is posted and no
        // screen opens.
        assertEquals(Arrays.asList("9000000001: Help Me! \nI am in problem please help me."), Texts.SENT);
        assertTrue(server.emergencies.isEmpty());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals("", server.user(USER).get("PlayerId"));
    }

    @Test
    public void shopActionShowsOnceAndOpensTheProductPager() {
        MainActivity main = home(28.6, 77.2);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        int shops = 0;
        // Counts the items with the shop id, so a duplicate entry would fail the test.
        for (int i = 0; i < menu.size(); i++) {
            shops += menu.getItem(i).getItemId() == R.id.action_shop ? 1 : 0;
        }
        assertEquals(1, shops);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_shop));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());

        // The shop screen is built from the intent the menu click recorded.
        CategoryActivity shop = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        ViewPager pager = shop.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // At least one page view has been attached to the pager.
        assertFalse(pager.getChildCount() == 0);
    }

    /** The details screen of the grid's first category (Police), reached by a tap on the home tab. */
    HomeDetailsActivity details() {
        // These coordinates are the ones the details tests expect in stored emergencies.
        MainActivity main = home(28.7, 77.3);
        RecyclerView grid = grid(main);
        waitUntil(() -> grid.getChildCount() == 4);
        // The first tile is the Police category.
        grid.getChildAt(0).performClick();
        return Robolectric.buildActivity(HomeDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** A row of the details list (row 0 is the header), scrolled into view. */
    static View row(Activity d, int row) {
        // Scrolling first makes sure the row has an attached holder;
        // findViewHolderForAdapterPosition finds only attached rows.
        grid(d).scrollToPosition(row);
        shadowOf(d.getMainLooper()).idle();
        return grid(d).findViewHolderForAdapterPosition(row).itemView;
    }

    /** Taps the check box of a list row and returns the dialog it opened. */
    static MaterialDialog tick(Activity d, int row) {
        row(d, row).findViewById(R.id.cb).performClick();
        shadowOf(d.getMainLooper()).idle();
        // The check box opens a MaterialDialog, which is why the cast holds.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void getHelpPostsANormalEmergencyForTheTickedType() {
        HomeDetailsActivity d = details();
        RecyclerView list = grid(d);
        // Row 0 is the header, whose big picture comes from the server.
        waitUntil(() -> served((ImageView) list.getChildAt(0).findViewById(R.id.big_iv)));
        assertEquals("Police: Report a crime or ask the police for help",
                text(list.getChildAt(0), R.id.name_tv) + ": " + text(list.getChildAt(0), R.id.main_desc_tv));
        // The header plus three sub-type rows.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Assault", text(row(d, 2), R.id.sub_name_tv));

        MaterialDialog dialog = tick(d, 2);
        assertEquals("Assault", dialog.getTitleView().getText().toString());
        assertEquals("Get Help", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // The negative button, labelled Get Help, posts straight away without asking for a
        // comment.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        waitUntil(() -> !server.emergencies.isEmpty());
        // Fields in order: user, service, service type, emergency type, latitude, longitude,
        // provider and status.
        assertEquals("3 1 2 Normal 28.7 77.3 1 Assigned", lastEmergency("UserId", "Emergency_Service",
                "Emergency_Service_Type", "Emergency_Type", "Emergency_Lat", "Emergency_Lng", "ServiceProvider_UserId",
                "Emergency_AStatus"));
        assertEquals("Request has been sent. Your nearest service provider will get in touch with you soon.", snack(d));
        opensNotifications(d);

        View panel = d.findViewById(R.id.rl);
        // The panel is forced visible so the untick below can be shown to hide it.
        panel.setVisibility(View.VISIBLE);
        CheckBox box = row(d, 2).findViewById(R.id.cb);
        assertTrue(box.isChecked());
        box.performClick(); // unticking clears the choice and hides the panel
        shadowOf(d.getMainLooper()).idle();
        assertFalse(((CheckBox) row(d, 2).findViewById(R.id.cb)).isChecked());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void enterYourCommentPostsTheTypedComment() {
        HomeDetailsActivity d = details();
        // The positive button opens the comment screen for row 1, Theft, instead of posting.
        tick(d, 1).getActionButton(DialogAction.POSITIVE).performClick();
        HomeDetailsPostActivity post = Robolectric.buildActivity(HomeDetailsPostActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        assertEquals("Theft", ((TextView) post.findViewById(R.id.type_name_tv)).getText().toString());
        EditText comment = post.findViewById(R.id.comment_edt);
        View send = post.findViewById(R.id.send_btn);
        // A comment of spaces alone counts as empty and is rejected without a request.
        comment.setText("  ");
        send.performClick();
        shadowOf(post.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Please enter your comment", snack(post));
        assertTrue(server.emergencies.isEmpty());

        comment.setText("My bike was stolen");
        send.performClick();
        waitUntil(() -> !server.emergencies.isEmpty());
        // The typed comment is stored with the same user, service and coordinates as a direct
        // request.
        assertEquals("3 1 1 Normal 28.7 77.3 My bike was stolen", lastEmergency("UserId", "Emergency_Service",
                "Emergency_Service_Type", "Emergency_Type", "Emergency_Lat", "Emergency_Lng", "Emergency_Comment"));
        opensNotifications(post);
        // The comment screen finishes itself after opening the notifications tab.
        assertTrue(post.isFinishing());
    }

    @Test
    public void getHelpOfflineOrRefusedSaysWhy() {
        HomeDetailsActivity d = details();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, Get Help only shows a toast and sends nothing.
        tick(d, 1).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        synchronized (server) {
            server.users.remove(server.user(USER)); // the server no longer knows the session's user
        }
        // Back online, the request reaches a server that has no record of the session's user.
        tick(d, 2).getActionButton(DialogAction.NEGATIVE).performClick();
        // The server's refusal is shown as a Snackbar.
        waitUntil(() -> "User not found".equals(snack(d)));
        // 2.5 s is allowed to pass to make sure no screen opens after the refusal.
        shadowOf(d.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(server.emergencies.isEmpty());
        assertEquals(null, shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void leavingHomeSoonAfterAPanicStopsLocationAndOpensNothing() {
        MainActivity main = home(28.55, 77.25);
        View panic = main.findViewById(R.id.floatingActionButton);
        panic.performClick();
        panic.performClick();
        // Waits until the panic request has been sent and confirmed.
        waitUntil(() -> snack(main) != null && snack(main).startsWith("Request has been sent."));
        main.findViewById(R.id.navigation_notifications).performClick(); // within the 2 s
        shadowOf(main.getMainLooper()).idle();
        // Leaving the home tab removes every location request on the network provider.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        // Once the two-second delay has passed, nothing has been opened, because the tab was left
        // first.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
