/*
 * Static helpers used across the app: a long Snackbar message, a blocking progress dialog, hiding
 * the soft keyboard, saving a bitmap to the media store, turning an image URI into a file path,
 * and the distance between two coordinates. The methods share no state and need no order of calls.
 * Each one works only through the Context, Activity or View it is given.
 */
package com.minovan.android.eculaw.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Helper {

    /**
     * The message appears as a long Snackbar anchored to view, so view must sit in a window's
     * hierarchy for Snackbar to find a parent to show in.
     */
    public static void toast(Context context, View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The dialog is already on screen when it is returned. It cannot be cancelled with Back, so
     * the caller owns it and must dismiss it.
     */
    public static ProgressDialog setProgressDailog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide against, so the input method is
        // not asked at all.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Uri getImageUri(Context context, Bitmap bitmap) {
        // insertImage stores the bitmap with the fixed title "Title" and returns the new entry's
        // URI as a string, which is then parsed.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        // A file URI already carries the path, so no content query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        // Only the first row's DATA value is read; with no rows, path stays null and null is
        // returned.
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return path;
    }

    // Great-circle distance in km (haversine), rounded to 2 decimals for display.
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        // Mean Earth radius in kilometres. Worked example: two points one degree of latitude apart
        // give a central angle of 0.0174533 rad, which is 111.1949 km and is returned as 111.19.
        double earthRadius = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double km = earthRadius * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Rounds to two decimals: 12.3456 km becomes 1234.56, rounds to 1235, and is returned as
        // 12.35.
        return Math.round(km * 100) / 100.0;
    }
}
