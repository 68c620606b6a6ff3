// Stand-in for com.gun0912.tedpermission.TedPermission (TedPermission 2.x, not served).
// Permissions already granted are reported at once. Otherwise the rest are asked for on the
// Activity, and, since the result goes to the Activity's onRequestPermissionsResult (which the
// app does not forward), the grant is polled on the main looper: granted as soon as all are
// granted; denied (with the denied message as a Toast) when, DIALOG_MS after the request, the
// Activity has the window focus again (so no permission dialog is up) with some still denied,
// or after TIMEOUT_MS.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {

    private static final int REQUEST_CODE = 2000;
    private static final int POLL_MS = 200;
    private static final int DIALOG_MS = 1000;
    private static final int TIMEOUT_MS = 30000;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PermissionListener listener;
        private String deniedMessage;
        private String[] permissions;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            ArrayList<String> denied = deniedPermissions();
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            final Activity activity = (Activity) context;
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), REQUEST_CODE);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                private int waited;

                @Override
                public void run() {
                    ArrayList<String> stillDenied = deniedPermissions();
                    if (stillDenied.isEmpty()) {
                        listener.onPermissionGranted();
                        return;
                    }
                    // On a device the permission dialog holds the window focus while it is up.
                    boolean dialogGone = waited >= DIALOG_MS && activity.hasWindowFocus();
                    if (dialogGone || waited >= TIMEOUT_MS) {
                        if (deniedMessage != null) {
                            Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
                        }
                        listener.onPermissionDenied(stillDenied);
                        return;
                    }
                    waited += POLL_MS;
                    handler.postDelayed(this, POLL_MS);
                }
            });
        }

        private ArrayList<String> deniedPermissions() {
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            return denied;
        }
    }
}
