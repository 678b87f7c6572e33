/*
 * Tests the microphone utility button, index 1 in the row, through Robolectric's speech-recogniser
 * and permission shadows. installRecognizer registers a recognition service, so the app uses an
 * in-process SpeechRecognizer whose callbacks the test fires through recognizer(). Without that
 * service the app falls back to the system recogniser activity. results builds the bundle those
 * callbacks deliver. State is read from SpeechToTextClass's static isListening and text fields and
 * from the visibility of the speech views.
 */
package com.brarovel.upsidedowntextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 17: speech to text from the microphone button, its stop button and its long-press settings. */
@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest {
    /**
     * The test application, whose shadow grants permissions and registers services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.storeInstall();
        AppHarness.noHelp();
    }

    /** An in-app recogniser service is installed (SpeechRecognizer.isRecognitionAvailable looks for one). */
    private void installRecognizer() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "test.recognizer";
        info.serviceInfo.name = "test.recognizer.Service";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }

    private static Bundle results(String text) {
        Bundle bundle = new Bundle();
        // Recognisers report candidate transcriptions as a string list under RESULTS_RECOGNITION;
        // one candidate is enough here.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    private static ShadowSpeechRecognizer recognizer() {
        // Fetched afresh at each use, so the recogniser created by the latest listen is the one
        // driven.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void asksForMicrophoneThenListensAndStops() {
        installRecognizer();
        MainActivity activity = AppHarness.start();
        EditText editText = activity.findViewById(R.id.editText);
        TextView speechTextView = activity.findViewById(R.id.speechTextView);
        View stopCard = activity.findViewById(R.id.speechToTextStopButtonCardView);
        editText.setText("hi");

        AppHarness.utilityButton(activity, 1).performClick();
        // With RECORD_AUDIO not yet granted, the click only requests it under SPEECH_REQUEST_CODE
        // and does not start listening.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.SPEECH_REQUEST_CODE, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertFalse(SpeechToTextClass.isListening);

        // The result is delivered by hand because Robolectric records permission requests without
        // answering them.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertFalse(SpeechToTextClass.isListening);

        // The grant is also made on the application, so later permission checks pass; the callback
        // alone does not change what a permission check reports.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(SpeechToTextClass.isListening);
        assertEquals(View.VISIBLE, speechTextView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wave).getVisibility());
        assertEquals(View.VISIBLE, stopCard.getVisibility());

        // Partial results appear live in speechTextView.
        recognizer().triggerOnPartialResults(results("hello"));
        assertEquals("hello", speechTextView.getText().toString());
        recognizer().triggerOnResults(results("hello world"));
        AppHarness.idle();
        // Final results are appended to the existing message after a space: "hi" plus "hello
        // world" gives "hi hello world", and listening ends.
        assertEquals("hi hello world", editText.getText().toString());
        assertEquals("hi hello world", SpeechToTextClass.text);
        assertFalse(SpeechToTextClass.isListening);
        assertEquals(View.GONE, speechTextView.getVisibility());

        // Permission held: the microphone button listens at once, the stop button stops.
        AppHarness.utilityButton(activity, 1).performClick();
        assertTrue(SpeechToTextClass.isListening);
        activity.findViewById(R.id.speechToTextStopButton).performClick();
        AppHarness.idle();
        assertFalse(SpeechToTextClass.isListening);
        // Stopping destroys the recogniser as well as hiding the stop card and the wave.
        assertTrue(recognizer().isDestroyed());
        assertEquals(View.GONE, stopCard.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wave).getVisibility());
    }

    @Test
    public void noNetworkGivesMessage() {
        installRecognizer();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = AppHarness.start();
        // A null active network is what makes the app see itself as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AppHarness.utilityButton(activity, 1).performClick();
        AppHarness.idle();
        assertEquals("No Internet Connection. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(SpeechToTextClass.isListening);
        assertEquals(View.GONE, activity.findViewById(R.id.speechToTextStopButtonCardView).getVisibility());
    }

    @Test
    public void noRecognizerUsesSystemRecognizer() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = AppHarness.start();

        AppHarness.utilityButton(activity, 1).performClick();
        AppHarness.idle();
        // With no recognition service installed, the click starts the system recogniser activity
        // for a result under REQ_CODE instead.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQ_CODE, started.requestCode);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        assertFalse(SpeechToTextClass.isListening);

        // Of the two candidates, only the first, "spoken text", ends up in the message box.
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("spoken text", "other")));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals("spoken text", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void longPressSetsLanguageForNextListen() {
        installRecognizer();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = AppHarness.start();

        AppHarness.utilityButton(activity, 1).performLongClick();
        AppHarness.idle();
        // The first child of childrenRelativeLayout in the long-press dialog is the language
        // spinner, and position 2 is expected to select German.
        ViewGroup children = ShadowDialog.getLatestDialog().findViewById(R.id.childrenRelativeLayout);
        ((Spinner) children.getChildAt(0)).setSelection(2);
        AppHarness.idle();

        AppHarness.utilityButton(activity, 1).performClick();
        // The next listen passes the chosen code as EXTRA_LANGUAGE in the recogniser intent.
        assertEquals("de", recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }
}
