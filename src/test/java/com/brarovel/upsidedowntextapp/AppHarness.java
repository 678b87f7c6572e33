package com.brarovel.upsidedowntextapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.brarovel.upsidedowntextapp.FirebaseStuff.FirebaseHandler;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What the tests share: a store install set by the test's own call, starting MainActivity as the launcher
 * does, and clearing the static state that the app and the stand-ins keep between tests in one JVM.
 */
public final class AppHarness {
    private AppHarness() {
    }

    /** The test's own call: the package manager says the Play Store installed the app. */
    public static void storeInstall() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before start(), so MainActivity sees the Play Store as installer when it is created.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    /** Turns the first-tap help dialog off, as its "don't show" box does. */
    public static void noHelp() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("need_help", false).commit();
    }

    public static MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, as a launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted main-thread work so the screen is settled before the test looks at it.
        idle();
        return activity;
    }

    public static void idle() {
        // Work posted to the main looper, including async callbacks, runs only when this is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The utility buttons in the row, in the order OnResumeMain adds them (TTS, speech, message, big). */
    public static View utilityButton(MainActivity activity, int index) {
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.controlsTableLayout)).getChildAt(0);
        // index follows that order: 0 is TTS, 1 speech, 2 message, 3 big.
        return row.getChildAt(index).findViewById(R.id.utilityCardViewBorder);
    }

    public static void reset() throws Exception {
        // Static fields live on from test to test in one JVM, so each goes back to its starting
        // value.
        MainActivity.wallpaperMain = null;
        SpeechToTextClass.isListening = false;
        SpeechToTextClass.text = "";
        FirebaseHandler.identifier = null;
        setStatic(FirebaseHandler.class, "eventListener", null);
        // Private fields are reached by name through reflection; a renamed field fails here with
        // NoSuchFieldException.
        Class<?> session = Class.forName("com.brarovel.upsidedowntextapp.FirebaseStuff.Session_ID_handler");
        setStatic(session, "previous_server_id", -1);
        setStatic(session, "is_stop_validation", false);
        setStatic(session, "is_alert_shown", false);
        Class<?> email = Class.forName("com.brarovel.upsidedowntextapp.FirebaseStuff.EmailHandler");
        Class<?> type = Class.forName("com.brarovel.upsidedowntextapp.FirebaseStuff.EmailHandler$Sign_in_type");
        setStatic(email, "type", type.getEnumConstants()[0]);
        // Clears the accounts, database records and purchases that earlier tests left.
        FirebaseAuth.resetForTest();
        FirebaseDatabase.resetForTest();
        BillingClient.resetForTest();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
