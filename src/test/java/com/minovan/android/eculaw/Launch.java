/*
 * Runs the launcher activity under Robolectric with native graphics on a 360 by 640 dp xhdpi
 * screen, with the local server running for the whole test. The activity goes through its full
 * lifecycle before the decor view tree is walked, so every view is laid out and sized when it is
 * read. The visible texts are printed depth-first, and the same tree is then drawn into a bitmap
 * that is saved as a PNG.
 */
package com.minovan.android.eculaw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovan.android.eculaw.server.EculawServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the server replacement on its address, then the launcher activity,
 * its visible texts printed and a screenshot written to target/screenshot-entry.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        // Stopped in the finally block, so a failed draw or a failed file write still releases the
        // server and its port.
        EculawServer server = EculawServer.start(EculawServer.port());
        try {
            EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The bitmap takes its size from the decor view after setup() has laid it out. At
            // xhdpi (2x) a 360 by 640 dp screen is 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. FileOutputStream throws if the target
            // directory does not exist.
            try (FileOutputStream out = new FileOutputStream("target/screenshot-entry.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screenshot-entry.png");
        } finally {
            server.stop();
        }
    }

    /**
     * A GONE or INVISIBLE view returns at once, which also skips its whole subtree. TextViews with
     * empty text are skipped, and the rest print in pre-order, parent before children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
