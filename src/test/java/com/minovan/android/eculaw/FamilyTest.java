/*
 * Tests the family-members flow: the empty list, the add form's field checks and its country code
 * picker, saving to the test server, and listing and deleting a member. Through all of it, the
 * panic numbers kept in shared preferences must follow the list. A second test checks that a
 * delete the server refuses leaves both the row and the stored numbers in place.
 */
package com.minovan.android.eculaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class FamilyTest extends AppTestBase {

    /**
     * The phone numbers FamilyActivity stores for the panic texts. This is null until a list load
     * has stored a set, even an empty one.
     */
    private static Set<String> panicNumbers() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARD", Context.MODE_PRIVATE)
                .getStringSet("PHONE_KEY", null);
    }

    @Test
    public void addListAndDeleteFamilyMembers() {
        loginUser("user@example.com");
        final FamilyActivity empty = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        // The set being stored shows that the first list load has finished.
        waitUntil(() -> panicNumbers() != null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_value_tv).getVisibility());
        empty.findViewById(R.id.fab).performClick();
        Add_FamilyActivity add = AccountTest.start(empty, Add_FamilyActivity.class);
        // The list screen finishes itself when it opens the add form.
        assertTrue(empty.isFinishing());

        EditText name = add.findViewById(R.id.fname);
        EditText phone = add.findViewById(R.id.fnumber);
        EditText email = add.findViewById(R.id.femail);
        // Each row fills one more field, with the Snackbar its save must show.
        String[][] steps = {
                {"", "", "", "Enter your Family member name"},
                {"Mother", "", "", "Please enter mobile number"},
                {"Mother", "98765-43210", "", "Please enter valid 10 digit phone number"},
                {"Mother", "98765 43210", "", "Please enter email id"},
                {"Mother", "98765 43210", "mother@", "Please enter valid email id"}};
        for (String[] step : steps) {
            name.setText(step[0]);
            phone.setText(step[1]);
            email.setText(step[2]);
            add.findViewById(R.id.save_btn).performClick();
            assertEquals(step[3], AccountTest.snack(add));
        }
        // None of the rejected forms reached the server.
        assertEquals(0, server.family.size());

        // the country code picker: search and tap the United Kingdom, then type the number
        add.findViewById(com.hbb20.R.id.rlClickConsumer).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(com.hbb20.R.id.editText_search)).setText("United Kingdom");
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.recyclerview.widget.RecyclerView) picker.findViewById(com.hbb20.R.id.recycler_countryDialog))
                .getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        phone.setText("");
        // The digits are typed one by one so the picker's formatter groups them for the chosen
        // country.
        for (char digit : "9876543210".toCharArray()) phone.append(String.valueOf(digit));
        assertEquals("987 654 3210", phone.getText().toString());
        email.setText("mother@example.com");
        add.findViewById(R.id.save_btn).performClick();
        waitUntil(add::isFinishing);
        assertEquals("Family member added successfully", ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = server.family.get(0);
        assertEquals("Mother", stored.get("Name"));
        // The server gets the digits without spaces and the country code as a separate field.
        assertEquals("9876543210", stored.get("Phone"));
        assertEquals("44", stored.get("Country_Code"));
        assertEquals("mother@example.com", stored.get("Email"));

        // Saving starts a new list screen, which loads the new member from the server.
        final FamilyActivity list = AccountTest.start(add, FamilyActivity.class);
        final RecyclerView recycler = list.findViewById(R.id.recycler);
        waitUntil(() -> recycler.getChildCount() == 1);
        View row = recycler.getChildAt(0);
        assertEquals("Mother", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("9876543210", ((TextView) row.findViewById(R.id.phone_number)).getText().toString());
        assertEquals("mother@example.com", ((TextView) row.findViewById(R.id.email)).getText().toString());
        assertEquals(Collections.singleton("9876543210"), panicNumbers());

        row.findViewById(R.id.delete_btn).performClick();
        // Deleting the only member empties the stored set and shows the empty-list text.
        waitUntil(() -> panicNumbers().isEmpty());
        assertEquals(0, server.family.size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_value_tv).getVisibility());
    }

    @Test
    public void deleteRefusedByServerKeepsTheRow() {
        loginUser("user@example.com");
        // A member is seeded directly for user id 3, the id the seeded session user posts with in
        // HomeTest.
        Map<String, String> member = new java.util.HashMap<>();
        member.put("Family_Id", "1");
        member.put("UserId", "3");
        member.put("Phone", "9876543210");
        // Changes to the server's lists are made under its lock, since replies are served from
        // other threads.
        synchronized (server) {
            server.family.add(member);
        }
        FamilyActivity list = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        waitUntil(() -> recycler.getChildCount() == 1);
        synchronized (server) {
            server.family.clear(); // deleted meanwhile elsewhere
        }
        // The server no longer has the member, so it answers the delete with "No record found".
        recycler.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        waitUntil(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the row stays in the adapter and the stored panic numbers stay
        // unchanged.
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals(Collections.singleton("9876543210"), panicNumbers());
    }
}
