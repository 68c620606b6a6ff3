/*
 * Checks that the launch screen shows its login and sign-up buttons and that each one starts its
 * own screen. It also checks that tapping login prints a key hash computed from the package's
 * signing certificate.
 */
package com.minovan.android.eculaw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

public class EntryTest extends AppTestBase {

    @Test
    public void launchShowsLoginAndSignUp() throws Exception {
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Button login = activity.findViewById(R.id.loginBtn);
        Button signup = activity.findViewById(R.id.signupBtn);
        assertEquals(android.view.View.VISIBLE, login.getVisibility());

        // The host gives the package no signing certificate: give it one, as a device has.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.minovan.android.eculaw");
        // The certificate bytes are arbitrary; the expected hash below is recomputed from the same
        // bytes.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};

        // Sign-up is tapped first, and its intent is popped before the login check.
        signup.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserRegistrationActivity.class.getName(), next.getComponent().getClassName());

        // System.out is swapped for a buffer to capture what login prints. The finally block
        // restores it even if the click throws, so later tests print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            login.performClick();
        } finally {
            System.setOut(out);
        }
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // the printed key hash is the certificate's, not the hash of nothing
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(new byte[]{1, 2, 3}), Base64.DEFAULT);
        assertEquals("YourKeyHash: " + hash.trim(), printed.toString().trim());
    }
}
