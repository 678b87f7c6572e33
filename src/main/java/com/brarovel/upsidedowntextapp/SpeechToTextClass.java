/*
 * Runs voice input for the main screen. checkPermissionAndListen either asks for the microphone
 * permission, stops an active session, or starts a new one. startListening uses the in-app
 * recogniser when one exists and otherwise hands the request to the system recognition activity.
 * Partial results update speechTextView, and a final result is appended to editText and kept in
 * text. The static recogniser, isListening and the three speech views change together through
 * stopListening and setDisplay. The settings dialog writes the chosen language and spinner
 * position into the same preferences that startListening reads.
 */
package com.brarovel.upsidedowntextapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarovel.upsidedowntextapp.FirebaseStuff.FirebaseHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Listens with a single static SpeechRecognizer and appends what it recognises to the message.
 * The recognition language comes from the "myPrefsFile" preferences.
 */
public class SpeechToTextClass {
    /**
     * Key holding the chosen language code. The spinner's position is kept under this key plus
     * "_position".
     */
    private static final String STT_LANG_PREF = "stt_lang";
    /**
     * Returned by startListening and compared with equals in checkPermissionAndListen, which
     * toasts only this message.
     */
    private static final String NO_INTERNET = "No Internet Connection. Please check your connection and try again.";
    /**
     * The recogniser holds the activity's context. stopListening destroys it and sets it to null,
     * and each new start destroys any one left over first.
     */
    @SuppressLint("StaticFieldLeak")
    private static SpeechRecognizer speechRecognizer;
    /**
     * In this class it is set only by setDisplay, so it follows whether the speech views are
     * shown. checkPermissionAndListen reads it to decide between starting and stopping.
     */
    public static boolean isListening = false;
    /**
     * The whole message as it stood after the last final result, with the recognised text
     * appended. It stays empty until the first result arrives.
     */
    public static String text = "";

    /**
     * The three branches are tried in order. Without RECORD_AUDIO the call only asks for the
     * permission. While listening, the same call stops. Otherwise it starts, and only the
     * no-network result is shown; other return values are dropped.
     */
    public static void checkPermissionAndListen(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // MainActivity.onRequestPermissionsResult starts listening once it is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, MainActivity.SPEECH_REQUEST_CODE);
        } else if (isListening) {
            stopListening(activity);
        } else {
            String result = startListening(activity);
            if (result.equals(NO_INTERNET))
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
        }
    }

    public static String startListening(Activity activity) {
        // This is checked before anything else. Without a network, neither recogniser is started
        // and the display stays as it was.
        if (!FirebaseHandler.isNetworkAvailable(activity))
            return NO_INTERNET;

        SharedPreferences sharedPreferences = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        // When no language has been picked in the dialog, this falls back to the device locale's
        // tag, e.g. "en-US".
        String language = sharedPreferences.getString(STT_LANG_PREF, Locale.getDefault().toLanguageTag());
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        // Partial results feed onPartialResults, which shows the text while the user is still
        // speaking.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            // No in-app recogniser: the system one answers in MainActivity.onActivityResult.
            activity.startActivityForResult(intent, MainActivity.REQ_CODE);
            // This path never calls setDisplay, so isListening and the speech views are left
            // unchanged.
            return "System recognizer started";
        }

        // Only one recogniser lives at a time, so an earlier one is not left running when a new
        // one replaces it.
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        // Only end of speech, error, final results and partial results act; the other callbacks
        // are left empty.
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                // The recogniser is kept until the results arrive; only the display is closed.
                setDisplay(activity, false);
            }

            @Override
            public void onError(int error) {
                // Any error ends the session. The recogniser is destroyed, the views are hidden,
                // and nothing is added to the message.
                stopListening(activity);
            }

            @Override
            public void onResults(Bundle results) {
                // Takes the top-ranked hypothesis. When the bundle has none, the result is null
                // and the message is left unchanged.
                String result = firstResult(results);
                if (result != null) {
                    TextView speechTextView = activity.findViewById(R.id.speechTextView);
                    speechTextView.setText(result);
                    EditText editText = activity.findViewById(R.id.editText);
                    String message = editText.getText().toString();
                    // The message is read from the field each time, so edits typed between
                    // sessions are kept. For example, "hello" plus "world" gives "hello world"; an
                    // empty field takes the result as it is.
                    text = message.isEmpty() ? result : message + " " + result;
                    editText.setText(text);
                }
                // The recogniser is destroyed after the final result, so each start yields at most
                // one appended result.
                stopListening(activity);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                String result = firstResult(partialResults);
                if (result != null) {
                    TextView speechTextView = activity.findViewById(R.id.speechTextView);
                    speechTextView.setText(result);
                }
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        speechRecognizer.startListening(intent);

        ((TextView) activity.findViewById(R.id.speechTextView)).setText("");
        // Shown only after the recogniser has been told to start. This sets isListening to true,
        // and the line above first clears the old transcript.
        setDisplay(activity, true);
        return "Listening";
    }

    /**
     * Shared by the final and partial callbacks, which both read the same RESULTS_RECOGNITION key.
     */
    private static String firstResult(Bundle bundle) {
        ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return matches == null || matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * Also works when no recogniser exists: it then only hides the views and clears isListening.
     */
    public static void stopListening(Activity activity) {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        setDisplay(activity, false);
    }

    /** Shows the speech display while listening and hides it otherwise. */
    private static void setDisplay(Activity activity, boolean listening) {
        isListening = listening;
        // GONE rather than INVISIBLE, so the hidden views take no space in the layout.
        int visibility = listening ? View.VISIBLE : View.GONE;
        activity.findViewById(R.id.speechTextView).setVisibility(visibility);
        activity.findViewById(R.id.wave).setVisibility(visibility);
        activity.findViewById(R.id.speechToTextStopButtonCardView).setVisibility(visibility);
    }

    /**
     * Builds the settings dialog from the shared dialog body, with a language spinner added to it.
     */
    public static void displaySpeechToTextDialog(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent because the dialog supplies its own container.
        View view = inflater.inflate(R.layout.dialog_body, null);
        // This one colour tints both the cancel button and the title card.
        int dialogColor = activity.getResources().getColor(R.color.textToSpeechColor);

        RelativeLayout relativeLayout = view.findViewById(R.id.childrenRelativeLayout);
        Spinner spinner = new Spinner(activity);
        // The spinner is added in code to the body's container and fills its width.
        relativeLayout.addView(spinner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initLanguageSpinner(activity, spinner);

        // The body's first button serves as Cancel. Its listener, set after show, only dismisses
        // the dialog.
        View buttonLayout = view.findViewById(R.id.dialog_button_layout_1);
        TextView buttonTextView = buttonLayout.findViewById(R.id.dialog_button_textview);
        CardView buttonCardView = buttonLayout.findViewById(R.id.dialog_button_cardview_border);
        buttonTextView.setText(activity.getResources().getString(R.string.dialog_cancel));
        buttonCardView.setCardBackgroundColor(dialogColor);

        View titleLayout = inflater.inflate(R.layout.dialog_title, null);
        ImageView imageView = titleLayout.findViewById(R.id.titleIcon);
        TextView titleTextView = titleLayout.findViewById(R.id.titleTextView);
        CardView cardView = titleLayout.findViewById(R.id.dialog_title_cardview);
        imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.microphone_title_icon));
        titleTextView.setText("Speech to Text");
        cardView.setCardBackgroundColor(dialogColor);

        AlertDialog alert = new AlertDialog
                .Builder(activity)
                .setCancelable(true)
                .setCustomTitle(titleLayout)
                .setView(view)
                .create();

        // A transparent window background means only the inflated layouts' own backgrounds are
        // seen.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    private static void initLanguageSpinner(Activity activity, Spinner spinner) {
        // The same "myPrefsFile" file that startListening reads the language from.
        SharedPreferences setting = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        // The position restores the spinner; the code at the same index of language_values is
        // what startListening reads.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.language_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // With nothing stored, position 0 is selected.
        spinner.setSelection(setting.getInt(STT_LANG_PREF + "_position", 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // pos counts entries of language_options, so language_values needs at least as
                // many entries, or this index throws.
                String[] languageCodes = activity.getResources().getStringArray(R.array.language_values);
                // apply writes to disk later, but the in-memory value changes at once, so a
                // startListening right after already reads the new code.
                setting.edit()
                        .putString(STT_LANG_PREF, languageCodes[pos])
                        .putInt(STT_LANG_PREF + "_position", pos)
                        .apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }
}
