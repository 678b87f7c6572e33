/*
 * Exercises the settings round trip and the app language with Robolectric. inSettings taps the
 * settings card on MainActivity and starts SettingsActivity with the captured intent. It lets a
 * test edit the PreferenceFragmentCompat, finishes the activity and feeds its result code back, so
 * each check sees how MainActivity handles the return. followsRotation reports whether the
 * orientation listener is registered with the sensor manager. Tests that change the default locale
 * rely on restoreLocale to put it back after each test.
 */
package com.brarovel.upsidedowntextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.function.Consumer;

/** Jobs 10 and 11: the settings screen, applied on the return to MainActivity, and the app language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The JVM default locale before a test; both the tests and the app's language switch change
     * it.
     */
    private Locale systemLocale;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.storeInstall();
        AppHarness.noHelp();
        systemLocale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        // Without this, the locale set by one test would leak into later tests in the same JVM.
        Locale.setDefault(systemLocale);
    }

    private static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.idle();
        return main;
    }

    /** Taps the settings card, lets change edit the preference screen, leaves it and hands its result back. */
    private static void inSettings(ActivityController<MainActivity> main, Consumer<PreferenceFragmentCompat> change) {
        MainActivity activity = main.get();
        activity.findViewById(R.id.cardViewFABBorderSettings).performClick();
        // The card starts SettingsActivity for a result; the captured intent is used both to build
        // that activity and to address the result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
        // The preference screen is the fragment placed in the activity's content view.
        change.accept((PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content));
        AppHarness.idle();
        // finish comes before the result code is read, so anything the activity sets while
        // finishing is included; receiveResult then delivers it to MainActivity as an ordinary
        // activity result.
        settings.get().finish();
        shadowOf(activity).receiveResult(started.intent, shadowOf(settings.get()).getResultCode(), null);
        AppHarness.idle();
    }

    private static Locale appLocale(MainActivity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    private static boolean followsRotation(MainActivity activity) throws Exception {
        // OrientationEventListener keeps its sensor callback in a private field, so reflection is
        // used to ask the sensor manager whether that callback is registered, which holds only
        // while the listener is enabled.
        Field listener = OrientationEventListener.class.getDeclaredField("mSensorEventListener");
        listener.setAccessible(true);
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        return sensors.hasListener((SensorEventListener) listener.get(activity.orientationEventListener));
    }

    @Test
    public void settingsAreAppliedOnReturn() throws Exception {
        // OrientationEventListener registers on the accelerometer; with no such sensor it would
        // never register, and the first check could not tell enabled from disabled.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> main = startMain();
        assertTrue(followsRotation(main.get()));

        inSettings(main, screen -> {
            ((ListPreference) screen.findPreference("button_size")).setValue("Large");
            ((ListPreference) screen.findPreference("text_position")).setValue("1");
            // Each click toggles a switch preference away from its current value.
            for (String key : new String[]{"autosize_text", "enable_auto_clear_msg", "enable_auto_rotate",
                    "rotate_button", "message_button"})
                screen.findPreference(key).performClick();
        });

        MainActivity activity = main.get();
        float density = activity.getResources().getDisplayMetrics().density;
        // 50dp converted to pixels, rounded to nearest: at density 1.5, 50 × 1.5 + 0.5 = 75.5,
        // which truncates to 75.
        assertEquals((int) (50 * density + 0.5f), AppHarness.utilityButton(activity, 0).getLayoutParams().width);
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.controlsTableLayout)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        TextView upsideDown = activity.findViewById(R.id.upsideDownTextView);
        // Text position "1" puts the upside-down text at the left edge; only the horizontal bits
        // of the gravity are compared.
        assertEquals(Gravity.LEFT, upsideDown.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.VISIBLE, upsideDown.getVisibility());
        // With auto size switched off, the plain text view and the size seek bar show in place of
        // the auto-sizing view.
        assertEquals(View.GONE, activity.findViewById(R.id.upsideDownTextViewAutoSize).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cardViewRotateStickySwitch).getVisibility());
        // With auto clear on, the message box is empty on return.
        assertEquals("", ((TextView) activity.findViewById(R.id.editText)).getText().toString());
        // With auto rotate switched off, the orientation listener is left unregistered.
        assertFalse(followsRotation(activity));

        // Speech to text and saved messages on, the other two off: the row shows just those two.
        inSettings(main, screen -> {
            for (String key : new String[]{"text_to_speech_button", "fullscreen_button", "message_button"})
                screen.findPreference(key).performClick();
        });
        // main.get() is fetched again because a return can recreate the activity, as the language
        // test shows.
        activity = main.get();
        row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.controlsTableLayout)).getChildAt(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controlsTableLayout).getVisibility());
        assertEquals(2, row.getChildCount());
    }

    @Test
    public void oldAutoSizeKeyIsMovedOnlyOnce() {
        // The old auto_size key, set to false, is written to the app's own preference file before
        // the first start, so that start has to take it over.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("auto_size", false).commit();
        ActivityController<MainActivity> main = startMain();
        // The seek bar is visible, so auto size is off, as the old key said.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.seekBar).getVisibility());
        inSettings(main, screen -> screen.findPreference("autosize_text").performClick());
        // A second fresh MainActivity keeps auto size on as set in settings, so the old key is not
        // applied again.
        assertEquals(View.GONE, startMain().get().findViewById(R.id.seekBar).getVisibility());
    }

    @Test
    public void languagePickedInSettingsIsInForceAfterReturn() {
        ActivityController<MainActivity> main = startMain();
        MainActivity before = main.get();

        inSettings(main, screen -> {
            ListPreference language = screen.findPreference("app_language");
            // callChangeListener runs the preference's change listener as a user pick would, and
            // the value is kept only if the listener accepts it.
            if (language.callChangeListener("zh-CN"))
                language.setValue("zh-CN");
        });

        // The language change recreates MainActivity, so the controller now holds a new instance.
        assertNotSame(before, main.get());
        assertEquals(Locale.SIMPLIFIED_CHINESE, appLocale(main.get()));
        // The process default locale follows the app language too.
        assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
    }

    @Test
    public void firstStartOffersTheSystemLanguageAndASavedOneIsApplied() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Any Chinese system locale is offered as zh-CN; no thanks keeps the app in en-GB and saves nothing.
        Locale.setDefault(Locale.TAIWAN);
        MainActivity activity = startMain().get();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Switch the app to 中文 (简体)?", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHarness.idle();
        assertEquals(Locale.UK, appLocale(activity));
        // Declining leaves no app_language entry, and the next start with another system locale
        // offers again.
        assertFalse(prefs.contains("app_language"));

        Locale.setDefault(Locale.FRANCE);
        ActivityController<MainActivity> main = startMain();
        offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Switch the app to Français?", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        // Accepting saves the language code and applies it to the activity that showed the offer.
        assertEquals("fr", prefs.getString("app_language", null));
        assertEquals(Locale.FRENCH, appLocale(main.get()));

        Locale.setDefault(Locale.US);
        activity = startMain().get();
        // Once a language is saved, no new dialog appears even though the system locale changed to
        // US English, and the saved French still applies.
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertEquals(Locale.FRENCH, appLocale(activity));
    }
}
