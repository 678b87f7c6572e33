/*
 * Drives the rate, support-my-work, support-my-app and text-to-speech features of MainActivity
 * under Robolectric, checking toasts, dialogs, view visibility and the values the activity writes
 * to its preferences file. Each test starts the activity through AppHarness after setUp has reset
 * it, then taps views and reads state back from shadows. The support-my-app tests steer the prompt
 * by writing an expiry date into rateMyAppExpiryDate before a start. They read the rescheduled
 * date back through expiryDate and daysAhead, which parse the Date.toString form stored there.
 */
package com.brarovel.upsidedowntextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.brarovel.upsidedowntextapp.RecycleViewStuff.WallpaperMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.joery.animatedbottombar.AnimatedBottomBar;

/** Jobs 12, 13, 14 and 16: rate, support my work, support my app, text to speech; and SupportMyApp's dates. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    /**
     * Milliseconds in one day; used both to backdate the stored expiry by a day and to turn a
     * millisecond gap into whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * The activity's own preferences file, opened in setUp so tests can seed it before a start and
     * read what the activity saved.
     */
    private SharedPreferences prefs;

    /**
     * Runs before each test, so every test starts from the harness's reset state with help off,
     * which lets a tap go straight to its action.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.storeInstall();
        AppHarness.noHelp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void textToSpeechSpeaksAndSettingsRebuildTheEngine() {
        MainActivity activity = AppHarness.start();
        EditText editText = activity.findViewById(R.id.editText);
        editText.setText("Hello there");
        // Utility button 0 speaks the message; the engine is then read back through the shadow of
        // the last TextToSpeech instance.
        AppHarness.utilityButton(activity, 0).performClick();
        AppHarness.idle();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Hello there", engine.getLastSpokenText());
        assertEquals(activity.getString(R.string.text_to_speech_speaking), ShadowToast.getTextOfLatestToast());

        // An empty message gives the no-text toast instead.
        editText.setText("");
        AppHarness.utilityButton(activity, 0).performClick();
        assertEquals(activity.getString(R.string.text_to_speech_no_text), ShadowToast.getTextOfLatestToast());

        // A long press opens the speech settings dialog, whose seek bars start at pitch progress
        // 10 and volume progress 5.
        AppHarness.utilityButton(activity, 0).performLongClick();
        AppHarness.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar pitch = dialog.findViewById(R.id.pitchTTSSeekBar);
        SeekBar volume = dialog.findViewById(R.id.volumeTTSSeekBar);
        assertEquals(10, pitch.getProgress());
        assertEquals(5, volume.getProgress());
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        pitch.setProgress(15);
        // setProgress does not fire the stop-tracking callback, so it is called by hand; that is
        // when the pitch is saved and the engine rebuilt, with progress 15 stored as pitch 1.5.
        shadowOf(pitch).getOnSeekBarChangeListener().onStopTrackingTouch(pitch);
        // Volume needs no stop-tracking call; progress 8 turns up later as volume 0.8 in the speak
        // parameters.
        volume.setProgress(8);
        assertEquals(1.5f, prefs.getFloat("tts_pitch", 0), 0.001f);
        // Rebuilding leaves a new engine as the last instance and shuts the old one down.
        assertNotSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertTrue(shadowOf(before).isShutdown());

        // setSelection(int) is shadowed to call the listener without a view; this form takes the framework's path.
        ((Spinner) dialog.findViewById(R.id.languageTTSSpinner)).setSelection(5, false);
        AppHarness.idle();
        assertEquals("ja", prefs.getString("tts_lang", null));
        engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The rebuilt engine's init callback is fired by hand with SUCCESS before its language is
        // checked; spinner position 5 was saved as "ja".
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("ja", engine.getCurrentLanguage().getLanguage());

        editText.setText("Again");
        AppHarness.utilityButton(activity, 0).performClick();
        assertEquals("Again", engine.getLastSpokenText());
        // The volume chosen earlier reaches the speak call as the engine's volume parameter.
        assertEquals(0.8f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);
    }

    @Test
    public void supportMyWorkTogglesTheBannerAndKeepsIt() {
        // The banner starts hidden; its checkbox is in the support-my-work dialog, reached from
        // the quick-settings button.
        MainActivity activity = AppHarness.start();
        View adView = activity.findViewById(R.id.adView);
        assertEquals(View.GONE, adView.getVisibility());
        activity.findViewById(R.id.fabQuickSetNormal).performClick();
        activity.findViewById(R.id.cardViewFABBorderSupportMyWork).performClick();
        AppHarness.idle();
        CheckBox ads = ShadowDialog.getLatestDialog().findViewById(R.id.onAdsBannerCheckBox);
        assertFalse(ads.isChecked());

        // Each tap writes on_banner_ads and shows or hides the banner at once, with no restart.
        ads.performClick();
        assertTrue(prefs.getBoolean("on_banner_ads", false));
        assertEquals(View.VISIBLE, adView.getVisibility());
        ads.performClick();
        assertFalse(prefs.getBoolean("on_banner_ads", true));
        assertEquals(View.GONE, adView.getVisibility());
        ads.performClick();

        // The third tap left the banner on, so a new start must show it from the saved flag.
        assertEquals(View.VISIBLE, AppHarness.start().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void rateRunsTheReviewFlow() {
        MainActivity activity = AppHarness.start();
        activity.findViewById(R.id.fabQuickSetNormal).performClick();
        activity.findViewById(R.id.cardViewFABBorderRate).performClick();
        // The review flow ends with a thanks toast.
        assertEquals("Thanks for leaving a review :)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportMyAppTakesTheUserToImages() throws Exception {
        // Backdating the expiry by a day puts it in the past, so the next start shows the
        // support-my-app dialog.
        prefs.edit().putString("rateMyAppExpiryDate", new Date(System.currentTimeMillis() - DAY).toString()).commit();
        MainActivity activity = AppHarness.start();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_wallpaper_msg), shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        // The positive button opens the wallpaper screen on its image tab, which is bottom-bar
        // index 2.
        assertEquals(WallpaperMain.Bottom_bar_tab.IMAGE, MainActivity.wallpaperMain.selected_tab);
        assertTrue(MainActivity.wallpaperMain.get_alert().isShowing());
        AnimatedBottomBar bar = MainActivity.wallpaperMain.get_alert().findViewById(R.id.bottom_bar);
        assertEquals(2, bar.getSelectedIndex());
        // Accepting pushes the next prompt far out, as No thanks does: over 36000 days, roughly 99
        // years or more.
        assertTrue(daysAhead() > 36000);
    }

    @Test
    public void supportMyAppDates() throws Exception {
        // First start: the date is seeded two to three weeks ahead and nothing is shown.
        AppHarness.start();
        assertNull(ShadowDialog.getLatestDialog());
        // Seeding lands in the same 15-to-21-day window that Cancel uses below.
        long days = daysAhead();
        assertTrue(days >= 15 && days <= 21);

        // No thanks: about a hundred years ahead.
        prefs.edit().putString("rateMyAppExpiryDate", new Date(System.currentTimeMillis() - DAY).toString()).commit();
        AppHarness.start();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.idle();
        assertTrue(daysAhead() > 36000);

        // Cancel: two weeks after the next Sunday.
        prefs.edit().putString("rateMyAppExpiryDate", new Date(System.currentTimeMillis() - DAY).toString()).commit();
        AppHarness.start();
        // cancel() leaves the dialog without any button, through the dialog's cancel path.
        ShadowDialog.getLatestDialog().cancel();
        AppHarness.idle();
        // Next Sunday is 1 to 7 days away and two weeks are added, so the expiry falls 15 to 21
        // days ahead; a Tuesday cancel gives Sunday in 5 days plus 14, that is 19.
        days = daysAhead();
        assertTrue(days >= 15 && days <= 21);
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(expiryDate());
        assertEquals(Calendar.SUNDAY, expiry.get(Calendar.DAY_OF_WEEK));

        // A date still ahead shows nothing.
        ShadowDialog.reset();
        // ShadowDialog.reset clears the cancelled dialog, so a null latest dialog after this start
        // means nothing new was shown while the Cancel date is still ahead.
        AppHarness.start();
        assertNull(ShadowDialog.getLatestDialog());

        // An unreadable date counts as none: it is seeded again and nothing is shown.
        prefs.edit().putString("rateMyAppExpiryDate", "Sun Dec 13 10:00:00 XYZT 2026").commit();
        // Parsing this string fails, and the start reseeds the date into the usual window instead
        // of prompting.
        AppHarness.start();
        assertNull(ShadowDialog.getLatestDialog());
        days = daysAhead();
        assertTrue(days >= 15 && days <= 21);
    }

    /**
     * Parses the stored expiry with the pattern and English locale of Date.toString, the form
     * written here and by the app; an unparseable value throws ParseException and fails the test.
     */
    private Date expiryDate() throws Exception {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH)
                .parse(prefs.getString("rateMyAppExpiryDate", ""));
    }

    /**
     * Whole days until the expiry, rounded by adding half a day: an expiry seeded 15 days ahead
     * and read 5 ms later gives (15 days - 5 ms + 12 h) / 1 day = 15, where plain division would
     * give 14.
     */
    private long daysAhead() throws Exception {
        return (expiryDate().getTime() - System.currentTimeMillis() + DAY / 2) / DAY;
    }
}
