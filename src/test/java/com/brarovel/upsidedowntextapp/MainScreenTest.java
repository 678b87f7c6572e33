/*
 * Exercises the store install's main screen: the upside-down message views, text size, invert,
 * clear and undo, the quick-settings cards, the colour pickers, the help dialog, the full-screen
 * big text and the rotation switch. Each test starts MainActivity through AppHarness, acts through
 * clicks, long clicks, typed text or direct listener calls, then checks view state and the saved
 * preferences. A second AppHarness.start inside a test shows what survives a new activity. The
 * helpers type into and read views, step the main looper in 100 ms slices, drive the colour picker
 * with touches, and read RotateLayout's angle by reflection.
 */
package com.brarovel.upsidedowntextapp;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.github.rongi.rotate_layout.layout.RotateLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Jobs 2 to 7, 15, 19 and 20: the main screen of a store install, driven by taps, long presses and typing. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The activity's own preferences file; autosize_text and enable_auto_clear_msg are read from
     * the default shared preferences instead, so tests write those there.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(MainActivity.PREF_NAME, Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.storeInstall();
    }

    @Test
    public void typedMessageIsShownTurnedSavedAndRestored() {
        MainActivity activity = AppHarness.start();
        type(activity, "hello there you");
        // The autosize copy breaks this message before its last word and is turned 180 degrees.
        assertEquals("hello there\nyou", text(activity, R.id.upsideDownTextViewAutoSize));
        assertEquals(180f, activity.findViewById(R.id.upsideDownTextViewAutoSize).getRotation(), 0f);

        // A new start restores both the typed text and the turned copy.
        MainActivity next = AppHarness.start();
        assertEquals("hello there you", text(next, R.id.editText));
        assertEquals("hello there\nyou", text(next, R.id.upsideDownTextViewAutoSize));

        // With auto clear on, the next start begins with an empty editor.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("enable_auto_clear_msg", true).commit();
        assertEquals("", text(AppHarness.start(), R.id.editText));
    }

    @Test
    public void seekBarSetsPlainTextSize() {
        // Turning autosize off before start swaps the autosize view for the plain one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("autosize_text", false).commit();
        MainActivity activity = AppHarness.start();
        TextView plain = activity.findViewById(R.id.upsideDownTextView);
        assertEquals(VISIBLE, plain.getVisibility());
        assertEquals(GONE, activity.findViewById(R.id.upsideDownTextViewAutoSize).getVisibility());

        type(activity, "hello there you");
        assertEquals("hello there you", plain.getText().toString());
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(20);
        // Progress 20 gives 34 sp, converted to pixels with the view's display metrics; the raw
        // progress is what is saved.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 34, activity.getResources().getDisplayMetrics()),
                plain.getTextSize(), 0.01f);
        assertEquals(20, prefs.getInt("text_size", 0));
    }

    @Test
    public void invertFlipsBothViewsAndIsSaved() {
        MainActivity activity = AppHarness.start();
        View invert = activity.findViewById(R.id.invertTextBtnCardView);
        // One tap sets both views upright, and the new rotation survives a restart.
        invert.performClick();
        assertEquals(0f, activity.findViewById(R.id.upsideDownTextView).getRotation(), 0f);
        assertEquals(0f, activity.findViewById(R.id.upsideDownTextViewAutoSize).getRotation(), 0f);
        assertEquals(0f, AppHarness.start().findViewById(R.id.upsideDownTextViewAutoSize).getRotation(), 0f);

        // A second tap restores 180 degrees, saved as TEXT_IS_INVERTED true.
        invert.performClick();
        assertEquals(180f, activity.findViewById(R.id.upsideDownTextView).getRotation(), 0f);
        assertTrue(prefs.getBoolean("TEXT_IS_INVERTED", false));
    }

    @Test
    public void clearEmptiesMessageAndUndoBringsItBack() {
        MainActivity activity = AppHarness.start();
        type(activity, "keep me");
        // The speech-to-text buffer is static, so it is set here to check that clear and undo
        // reach it as well as the editor.
        SpeechToTextClass.text = "keep me";
        // The tap lands on the border card inside the clear button's layout.
        activity.findViewById(R.id.clearBtn).findViewById(R.id.utilityCardViewBorder).performClick();
        AppHarness.idle();

        assertEquals("", text(activity, R.id.editText));
        assertEquals("", SpeechToTextClass.text);
        assertEquals("Message Cleared!", text(activity, R.id.snackbar_text));
        // The snackbar's root is two parents above its text view; it is placed at the top rather
        // than Snackbar's usual bottom.
        View snackbar = (View) activity.findViewById(R.id.snackbar_text).getParent().getParent();
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) snackbar.getLayoutParams()).gravity);

        // Undo restores the cleared text in both places.
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals("keep me", text(activity, R.id.editText));
        assertEquals("keep me", SpeechToTextClass.text);
    }

    @Test
    public void quickSettingsOpenOneByOneAndBackClosesInReverse() {
        MainActivity activity = AppHarness.start();
        // The cards' grow animations would otherwise move the paused clock on frame by frame.
        ShadowChoreographer.setPaused(true);
        // The five cards in the order they open.
        int[] cards = {R.id.cardViewFABBorderSettings, R.id.cardViewFABBorderFont, R.id.cardViewFABBorderBackgroundColor,
                R.id.cardViewFABBorderTextBackgroundColor, R.id.cardViewFABBorderTextColor};
        activity.findViewById(R.id.fabQuickSetNormal).performClick();
        // After the button tap each 100 ms step shows one more card: after step i, cards 0 to i
        // are visible, so at i = 2 the settings, font and background colour cards show.
        for (int i = 0; i < 5; i++) {
            step();
            for (int j = 0; j < 5; j++)
                assertEquals(j <= i ? VISIBLE : GONE, activity.findViewById(cards[j]).getVisibility());
        }
        // Back closes cards from the last down: after the step at i only cards below i remain, and
        // at i = 0 all are gone.
        activity.onBackPressed();
        for (int i = 4; i >= 0; i--) {
            step();
            for (int j = 0; j < 5; j++)
                assertEquals(j < i ? VISIBLE : GONE, activity.findViewById(cards[j]).getVisibility());
        }
        // Back was taken up by closing the cards, so the activity does not finish.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void colourCardsPickAndApplyColours() {
        MainActivity activity = AppHarness.start();
        activity.findViewById(R.id.fabQuickSetNormal).performClick();
        // One second lets the cards finish appearing before one is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.findViewById(R.id.cardViewFABBorderTextColor).performClick();
        // Hue 0 at the wheel's edge with full lightness gives pure red.
        pick(0f, 1f);
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.upsideDownTextViewAutoSize)).getCurrentTextColor());
        assertEquals(Color.RED, prefs.getInt("text_color", 0));

        activity.findViewById(R.id.cardViewFABBorderBackgroundColor).performClick();
        // Hue 180 at the edge with half lightness is full saturation at value 0.5, the colour
        // built here with HSVToColor.
        int teal = Color.HSVToColor(new float[]{180f, 1f, 0.5f});
        pick(180f, 0.5f);
        assertEquals(teal, ((ColorDrawable) activity.findViewById(R.id.background_imageview).getBackground()).getColor());
        assertEquals(teal, prefs.getInt("background_color", 0));
    }

    @Test
    public void helpDialogRunsTheTappedActionOnlyOnOk() {
        MainActivity activity = AppHarness.start();
        // Utility button 3 opens the big text; without noHelp its first tap shows the help dialog.
        View big = AppHarness.utilityButton(activity, 3);
        View bigText = activity.findViewById(R.id.rotateLayout);

        big.performClick();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second dialog button closes the help without running the action.
        help.findViewById(R.id.dialog_button_layout_2).performClick();
        assertFalse(help.isShowing());
        assertEquals(GONE, bigText.getVisibility());

        big.performClick();
        help = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) help.findViewById(R.id.help_dialog_dont_show)).setChecked(true);
        // With don't-show ticked, the first button runs the action and writes need_help false.
        help.findViewById(R.id.dialog_button_layout_1).performClick();
        assertEquals(VISIBLE, bigText.getVisibility());
        assertFalse(prefs.getBoolean("need_help", true));

        // Back closes the big text; the next tap skips help, since the latest dialog is still the
        // earlier one.
        activity.onBackPressed();
        big.performClick();
        assertSame(help, ShadowDialog.getLatestDialog());
        assertEquals(VISIBLE, bigText.getVisibility());
    }

    @Test
    public void bigTextShowsAtSavedOrientationAndBackCloses() throws Exception {
        // Help is off, so a tap on the big-text button acts at once.
        AppHarness.noHelp();
        MainActivity activity = AppHarness.start();
        type(activity, "hi");
        View big = AppHarness.utilityButton(activity, 3);
        RotateLayout bigText = activity.findViewById(R.id.rotateLayout);

        big.performClick();
        assertEquals(VISIBLE, bigText.getVisibility());
        assertEquals(GONE, activity.findViewById(R.id.relativeLayoutBackground).getVisibility());
        // With no saved position the big text shows at angle 0 while the main background is
        // hidden.
        assertEquals(0, angle(bigText));
        assertEquals("hi", text(activity, R.id.textViewBigText));
        assertEquals(SetColor.text_background_color, ((ColorDrawable) bigText.getBackground()).getColor());
        ((ViewGroup) bigText.getChildAt(0)).getChildAt(2).performClick();
        // Tapping the third child of the layout's first child closes the big text.
        assertEquals(GONE, bigText.getVisibility());

        // A long press opens the big-text settings; the spinner's position is saved as soon as it
        // changes, before OK.
        big.performLongClick();
        AppHarness.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.bigTextPositionSpinner)).setSelection(2);
        AppHarness.idle();
        assertEquals(2, prefs.getInt("fullscreen_orientation_position", 0));
        dialog.findViewById(R.id.dialog_button_layout_1).performClick();

        big.performClick();
        // Position 2 shows the text at 270 degrees.
        assertEquals(270, angle(bigText));
        // Back closes the big text and brings the main background back.
        activity.onBackPressed();
        assertEquals(GONE, bigText.getVisibility());
        assertEquals(VISIBLE, activity.findViewById(R.id.relativeLayoutBackground).getVisibility());
    }

    @Test
    public void rotationSwitchFlipsPortraitOnlyWithAutoRotate() throws Exception {
        MainActivity activity = AppHarness.start();
        View sticky = activity.findViewById(R.id.sticky_switch);
        // With system auto-rotate off, the switch only asks for it by toast and the screen stays
        // portrait.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        sticky.performClick();
        assertEquals(activity.getString(R.string.enable_auto_rotate), ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // With auto-rotate on, each tap swaps between portrait and reverse portrait.
        sticky.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
        sticky.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        RotateLayout bigText = activity.findViewById(R.id.rotateLayout);
        // The listener is called directly with a device angle: 270 shows the big text at angle
        // 270, and 0 hides it again.
        activity.orientationEventListener.onOrientationChanged(270);
        assertEquals(VISIBLE, bigText.getVisibility());
        assertEquals(270, angle(bigText));
        activity.orientationEventListener.onOrientationChanged(0);
        assertEquals(GONE, bigText.getVisibility());
    }

    private static void type(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper by 100 ms, one card step in the quick-settings animation.
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Touches the colour wheel at the edge at this hue, then the lightness slider, then OK. */
    private static void pick(float hue, float lightness) {
        // Idles first so the picker is laid out and has a size before its geometry is used.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AppHarness.idle();
        ViewGroup picker = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        View wheel = picker.getChildAt(0), slider = picker.getChildAt(1);
        // r is 45% of the wheel's smaller side, near its edge; for a 200 by 200 wheel and hue 0
        // the touch lands at (190, 100).
        float r = Math.min(wheel.getWidth(), wheel.getHeight()) * 0.45f;
        double a = Math.toRadians(hue);
        touch(wheel, wheel.getWidth() / 2f + r * (float) Math.cos(a), wheel.getHeight() / 2f + r * (float) Math.sin(a));
        // The slider's ends are inset by half its height, so lightness 0 maps to x = h and 1 to
        // width - h; a 400 by 40 slider at 0.5 is touched at 20 + 0.5 * 360 = 200.
        float h = slider.getHeight() / 2f;
        touch(slider, h + lightness * (slider.getWidth() - 2 * h), h);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    /**
     * A down and an up at one point make a tap at (x, y) in the view's own coordinates.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads RotateLayout's private angle field by reflection; getDeclaredField throws if no field
     * has that name.
     */
    private static int angle(RotateLayout layout) throws Exception {
        Field field = RotateLayout.class.getDeclaredField("angle");
        field.setAccessible(true);
        return field.getInt(layout);
    }
}
