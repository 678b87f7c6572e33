/*
 * Starts MainActivity once, with no harness setup, and prints its state to standard output. It
 * reports the message text, the rotation of the upside-down view and whether the message box is
 * enabled. It also reports whether the clear button, quick settings and first utility button have
 * click listeners. It then draws the window's decor view into a bitmap and writes it out as a PNG.
 * Nothing is asserted; the output is for reading.
 */
package com.brarovel.upsidedowntextapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the start (README: mvn -B test -Dtest=Start): launches MainActivity under Robolectric as
 * a fresh side-loaded install, prints what the main screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper during setup, so the printed state has settled.
        shadowOf(Looper.getMainLooper()).idle();

        EditText editText = activity.findViewById(R.id.editText);
        // The static isAutoSize flag decides which of the two text views is in use.
        TextView upsideDown = activity.findViewById(MainActivity.isAutoSize ? R.id.upsideDownTextViewAutoSize : R.id.upsideDownTextView);
        ViewGroup utilities = activity.findViewById(R.id.controlsTableLayout);
        View utilityRow = utilities.getChildAt(0);
        System.out.println("message: " + editText.getText());
        System.out.println("upside-down view: \"" + upsideDown.getText() + "\", rotated " + upsideDown.getRotation() + " degrees");
        System.out.println("message box enabled: " + editText.isEnabled());
        System.out.println("clear button works: " + activity.findViewById(R.id.clearBtn).findViewById(R.id.utilityCardViewBorder).hasOnClickListeners());
        System.out.println("quick settings work: " + activity.findViewById(R.id.fabQuickSetNormal).hasOnClickListeners());
        // The row may be absent, hence the null check before its card is looked up.
        System.out.println("utility buttons work: " + (utilityRow != null && utilityRow.findViewById(R.id.utilityCardViewBorder).hasOnClickListeners()));

        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes this draw real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there;
        // try-with-resources closes the file even if compression throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
