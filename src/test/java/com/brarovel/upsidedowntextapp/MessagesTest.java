/*
 * Checks the saved-messages dialog opened by utility button 2: adding the current message with the
 * current colours, refusing a duplicate, applying a saved message, moving an older list over, and
 * deleting down to an empty list. It also round-trips MsgItem through its saved string and reads
 * an older form with fewer fields. The helpers open the dialog and fetch its RecyclerView and the
 * item view at an adapter position; the whole list is stored as one string under msg_arraylist.
 */
package com.brarovel.upsidedowntextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarovel.upsidedowntextapp.RecycleViewStuff.MsgItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: saved messages; and the rules of their saved string. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Separator between fields in the older saved-message form, used to build one by hand.
     */
    private static final String FIELD = "@M5gItemSp1it!@";
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.storeInstall();
        AppHarness.noHelp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Taps utility button 2 and returns the dialog it shows once the looper is idle.
     */
    private static Dialog open(MainActivity activity) {
        AppHarness.utilityButton(activity, 2).performClick();
        AppHarness.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static RecyclerView list(Dialog dialog) {
        return dialog.findViewById(R.id.msg_recycler_view);
    }

    /**
     * Uses the view holder at that adapter position, which exists only once the list has been laid
     * out after the last change.
     */
    private static View item(Dialog dialog, int position) {
        return list(dialog).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addRefuseDuplicateAndApplySavedMessage() {
        MainActivity activity = AppHarness.start();
        EditText editText = activity.findViewById(R.id.editText);
        editText.setText("Good morning");
        Dialog dialog = open(activity);
        // A first open starts with two default messages.
        assertEquals(2, list(dialog).getAdapter().getItemCount());

        View add = dialog.findViewById(R.id.dialog_button_layout_1);
        add.performClick();
        AppHarness.idle();
        assertEquals(3, list(dialog).getAdapter().getItemCount());
        // The new entry goes at the end of the saved string, in MsgItem's toString form with empty
        // file paths.
        assertTrue(prefs.getString("msg_arraylist", "").endsWith(
                new MsgItem("Good morning", SetColor.text_color, SetColor.background_color,
                        SetColor.text_background_color, "", "").toString()));

        // Adding the same text again is refused: the count stays 3 and an error snackbar shows
        // inside the dialog's own window.
        add.performClick();
        AppHarness.idle();
        assertEquals(3, list(dialog).getAdapter().getItemCount());
        TextView snackbar = dialog.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.message_error), snackbar.getText().toString());

        // The default "Thank you": black text on white, text background -7368.
        item(dialog, 1).findViewById(R.id.miniCardViewBackground).performClick();
        // Picking a saved message closes the dialog and applies its text and all three colours.
        AppHarness.idle();
        assertFalse(dialog.isShowing());
        assertEquals("Thank you", editText.getText().toString());
        assertEquals(-16777216, SetColor.text_color);
        assertEquals(-1, prefs.getInt("background_color", 0));
        assertEquals(-7368, prefs.getInt("text_background_color", 0));
    }

    @Test
    public void oldListMovesOverOnceAndDeletingAllShowsTheEmptyText() {
        // The older key holds entries each ended by a1.#@N; on start they move to msg_arraylist.
        prefs.edit().putString("message_list", "Old onea1.#@NOld twoa1.#@N").commit();
        MainActivity activity = AppHarness.start();
        Dialog dialog = open(activity);
        // Only the two moved entries show; no defaults are added beside them.
        assertEquals(2, list(dialog).getAdapter().getItemCount());
        // Splitting the new string on the same marker gives the entries, and the second parses
        // back to Old two.
        assertEquals("Old two", new MsgItem(prefs.getString("msg_arraylist", "").split("a1\\.#@N")[1]).text);

        item(dialog, 0).findViewById(R.id.miniDeleteButton).performClick();
        AppHarness.idle();
        // The empty text stays hidden while one message is left.
        assertEquals(View.GONE, dialog.findViewById(R.id.noMsgTextView).getVisibility());
        item(dialog, 0).findViewById(R.id.miniDeleteButton).performClick();
        AppHarness.idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.noMsgTextView).getVisibility());
        // Deleting the last one saves an empty string rather than removing the key.
        assertEquals("", prefs.getString("msg_arraylist", null));

        // The emptied list stays empty: no default messages, no second move of the old list.
        dialog = open(activity);
        assertEquals(0, list(dialog).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.noMsgTextView).getVisibility());
    }

    @Test
    public void savedStringRules() {
        // A full item written with toString and read back keeps every field, including a negative
        // colour and the GIF path.
        MsgItem item = new MsgItem(new MsgItem("Hi you", 1, -2, 3, "wallpaper/5_gif.gif", "").toString());
        assertEquals("Hi you", item.text);
        assertEquals(1, item.text_color);
        assertEquals(-2, item.background_color);
        assertEquals(3, item.text_background_color);
        assertEquals("wallpaper/5_gif.gif", item.text_background_file_path);
        assertEquals("", item.background_file_path);

        // The older form has the text and three numbers; the last number becomes
        // text_background_color and both paths default to empty.
        MsgItem old = new MsgItem("Old" + FIELD + "4" + FIELD + "5" + FIELD + "6");
        assertEquals("Old", old.text);
        assertEquals(6, old.text_background_color);
        assertEquals("", old.text_background_file_path);
        assertEquals("", old.background_file_path);
    }
}
