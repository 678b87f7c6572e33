/*
 * Checks that the font card lists every font in the assets' fonts folder, that a pick applies to
 * the editor and the three display views and is saved, and that the next start restores it.
 * assertFont compares each view's typeface with one built from the same asset.
 */
package com.brarovel.upsidedowntextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the font card lists the asset fonts; a pick sets the font on every text view and is kept. */
@RunWith(RobolectricTestRunner.class)
public class FontDialogTest {
    /**
     * The four views that must all carry the chosen font.
     */
    private static final int[] TEXT_VIEWS = {R.id.editText, R.id.upsideDownTextView,
            R.id.upsideDownTextViewAutoSize, R.id.textViewBigText};

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.storeInstall();
    }

    private static void assertFont(MainActivity activity, String fontName) {
        Typeface expected = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontName);
        for (int id : TEXT_VIEWS)
            assertEquals(expected, ((TextView) activity.findViewById(id)).getTypeface());
    }

    @Test
    public void pickedFontIsUsedSavedAndKeptOnNextStart() throws Exception {
        MainActivity activity = AppHarness.start();
        String[] fonts = activity.getAssets().list("fonts");
        // With nothing saved, the first font in the folder listing is used.
        assertFont(activity, fonts[0]);

        activity.findViewById(R.id.cardViewFABBorderFont).performClick();
        AppHarness.idle();
        // The list is the AlertDialog held by the DialogFragment tagged "dialog".
        AlertDialog list = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(fonts.length, list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(1);
        AppHarness.idle();

        assertFalse(list.isShowing());
        assertFont(activity, fonts[1]);
        // The list index of the pick is what is saved, so fonts[1] is stored as 1.
        assertEquals(1, activity.getSharedPreferences(MainActivity.PREF_NAME, Context.MODE_PRIVATE).getInt("fontPosition", 0));
        assertFont(AppHarness.start(), fonts[1]);
    }
}
