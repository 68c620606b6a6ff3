// Stand-in for com.mvc.imagepicker.ImagePicker (Mariovc ImagePicker 1.x, not served).
// pickImage opens a chooser for an image (ACTION_GET_CONTENT image/*) under PICK_IMAGE_ID; for
// that request code and RESULT_OK the returned Uri is read as a Bitmap (scaled down by powers of
// two while it stays at least the minimum quality) or as an InputStream, else null.
package com.mvc.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ImagePicker {

    public static final int PICK_IMAGE_ID = 234;

    private static int minWidthQuality = 400;
    private static int minHeightQuality = 400;

    private ImagePicker() {
    }

    public static void setMinQuality(int minWidth, int minHeight) {
        minWidthQuality = minWidth;
        minHeightQuality = minHeight;
    }

    /**
     * Only content pickers are offered here, while the library's chooser also offers camera apps,
     * and its getImageFromResult reads a camera shot too.
     */
    public static void pickImage(Activity activity, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), PICK_IMAGE_ID);
    }

    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent data) {
        if (!isPicked(requestCode, resultCode, data)) {
            return null;
        }
        Uri uri = data.getData();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, uri, bounds);
            int sampleSize = 1;
            while (bounds.outWidth / (sampleSize * 2) >= minWidthQuality
                    && bounds.outHeight / (sampleSize * 2) >= minHeightQuality) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return decode(context, uri, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static InputStream getInputStreamFromResult(Context context, int requestCode, int resultCode, Intent data) {
        if (!isPicked(requestCode, resultCode, data)) {
            return null;
        }
        try {
            return context.getContentResolver().openInputStream(data.getData());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private static boolean isPicked(int requestCode, int resultCode, Intent data) {
        return requestCode == PICK_IMAGE_ID && resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
