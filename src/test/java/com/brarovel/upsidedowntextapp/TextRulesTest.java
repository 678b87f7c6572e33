/*
 * Checks static helpers from MainActivity and SetColor on a plain Activity, since insertText needs
 * only a context and a TextView. check calls insertText and compares both the resulting text and
 * the max-lines limit it sets on the view. The colour checks pin SetColor's black-or-white choice
 * and its average colour of a picture.
 */
package com.brarovel.upsidedowntextapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the main screen rests on: insertText's wrapping, BlackOrWhite, the average colour of a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRulesTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final TextView view = new TextView(activity);

    private void check(String text, boolean updateMessage, String shown, int maxLines) {
        MainActivity.insertText(activity, text, view, updateMessage);
        assertEquals(shown, view.getText().toString());
        assertEquals(maxLines, view.getMaxLines());
    }

    @Test
    public void insertTextWrapsByWordsAndLimit() {
        check("hello", true, "hello", 1);
        // Two words: a limit of 3, a longer word takes its own line; a line is flushed only past the limit.
        check("hi there", true, "hi\nthere", 2);
        check("ab cd", true, "ab cd", 1);
        // Three or more words: a limit of 5.
        check("a bc de fg", true, "a bc de\nfg", 2);
        // Eight one-letter words are left unwrapped, and the max-lines value 1000000 marks that
        // case, as it does when updateMessage is false.
        check("a b c d e f g h", true, "a b c d e f g h", 1000000);
        check("hello there", false, "hello there", 1000000);
    }

    @Test
    public void insertTextLeavesOtherTextAsTyped() {
        // A trailing space is trimmed; digits, existing newlines, or autosize_experimental
        // switched off each leave the text unwrapped with a 10000-line limit.
        check("12 34 ", true, "12 34", 10000);
        check("ab\ncd ef", true, "ab\ncd ef", 10000);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("autosize_experimental", false).commit();
        check("hi there", true, "hi there", 10000);
    }

    @Test
    public void blackOrWhiteContrastsByLuma() {
        assertEquals(Color.BLACK, SetColor.BlackOrWhite(Color.WHITE));
        assertEquals(Color.WHITE, SetColor.BlackOrWhite(Color.BLACK));
        assertEquals(Color.BLACK, SetColor.BlackOrWhite(Color.GREEN));
        assertEquals(Color.WHITE, SetColor.BlackOrWhite(Color.BLUE));
        // The split between black and white text lies between grey levels 0x7F and 0x80: 0x80 grey
        // gets black, 0x7F grey gets white.
        assertEquals(Color.BLACK, SetColor.BlackOrWhite(0xFF808080));
        assertEquals(Color.WHITE, SetColor.BlackOrWhite(0xFF7F7F7F));
    }

    @Test
    public void averageColourOfAPictureIsOpaque() {
        Bitmap bitmap = Bitmap.createBitmap(new int[]{0xFF102030, 0xFF304050, 0x00000000, 0xFF000000}, 2, 2, Bitmap.Config.ARGB_8888);
        // All four pixels count, the transparent one included: red (0x10+0x30)/4 = 0x10, green
        // (0x20+0x40)/4 = 0x18, blue (0x30+0x50)/4 = 0x20, and alpha is set to 0xFF.
        assertEquals(0xFF101820, SetColor.get_drawable_average_color(new BitmapDrawable(activity.getResources(), bitmap)));
    }
}
