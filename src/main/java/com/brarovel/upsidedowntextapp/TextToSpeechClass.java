/*
 * Holds one static TextToSpeech engine and a settings dialog whose controls write pitch, speed,
 * volume and language into the myPrefsFile preferences. initTTS reads those values and rebuilds
 * the engine, so pitch, speed and language take effect only after it runs again. The spinner and
 * the end of each seek-bar drag both trigger that rebuild. TTSSpeak reads volume at speak time and
 * speaks the activity's editText, so it relies on initTTS having created the engine first. Each
 * float is stored as seek-bar progress divided by 10.
 */
package com.brarovel.upsidedowntextapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechClass {
    private static final String TTS_LANG_PREF = "tts_lang";
    private static final String TTS_PITCH_PREF = "tts_pitch";
    private static final String TTS_SPEED_PREF = "tts_speed";
    private static final String TTS_VOLUME_PREF = "tts_volume";
    @SuppressLint("StaticFieldLeak")
    private static TextToSpeech textToSpeech;

    public static void initTTS(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);

        float pitch = sharedPreferences.getFloat(TTS_PITCH_PREF, 1);
        float speed = sharedPreferences.getFloat(TTS_SPEED_PREF, 1);
        // A seek bar at 0 stores 0.0, so a zero pitch or speed is replaced by 0.1 before it
        // reaches the engine.
        float newPitch = pitch != 0 ? pitch: .1f;
        float newSpeed = speed != 0 ? speed: .1f;
        // Each call shuts the previous engine down, builds a new one and replaces the static
        // reference. The settings are applied only in onInit, once the engine reports it is ready.
        if (textToSpeech != null) textToSpeech.shutdown();
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(getLanguage(context));
                    textToSpeech.setPitch(newPitch);
                    textToSpeech.setSpeechRate(newSpeed);
                }
            }
        });
    }

    /**
     * Returns the first available locale whose text form, with spaces removed, contains the stored
     * code as-is or with '-' turned into '_'. For example a stored "pt-BR" matches a locale
     * printed as "pt_BR". Because this is a substring test, a short code can match a longer locale
     * that comes earlier in the list. With no match the device default is used.
     */
    private static Locale getLanguage(Context context) {
        Locale[] locales = Locale.getAvailableLocales();
        SharedPreferences sharedPreferences = context.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        String selectedLang = sharedPreferences.getString(TTS_LANG_PREF, "default");
        for (Locale locale : locales) {
            if(locale.toString().replace(" ","").contains(selectedLang) || locale.toString().replace(" ","").contains(selectedLang.replace("-","_")))
                return locale;
        }
        return Locale.getDefault();
    }

    public static void TTSSpeak(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        // The default volume of 0.5 matches the seek bar's default position of 5.
        float volume = sharedPreferences.getFloat(TTS_VOLUME_PREF, 1.0f/2);
        HashMap<String, String> map = new HashMap<>();
        // Volume goes through the params map of the older speak overload, as a string between 0
        // and 1.
        map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, Float.toString(volume));
        EditText editText = activity.findViewById(R.id.editText);
        String text = editText.getText().toString();
        if(text.length() > 0) {
            // QUEUE_FLUSH drops anything still being spoken, so each press starts fresh.
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, map);
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.text_to_speech_speaking), Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.text_to_speech_no_text), Toast.LENGTH_SHORT).show();
    }
    public static void displayTTSSettingDialog(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_body, null);
        int dialogColor = activity.getResources().getColor(R.color.textToSpeechColor);

        RelativeLayout relativeLayout = view.findViewById(R.id.childrenRelativeLayout);
        View child_view = inflater.inflate(R.layout.tts_dialog, null);
        // tts_dialog is placed inside the shared dialog_body frame, so the seek bars and spinner
        // below are looked up through view.
        relativeLayout.addView(child_view);

        View buttonLayout= view.findViewById(R.id.dialog_button_layout_1);
        TextView buttonTextView = buttonLayout.findViewById(R.id.dialog_button_textview);
        CardView buttonCardView = buttonLayout.findViewById(R.id.dialog_button_cardview_border);
        buttonTextView.setText(activity.getResources().getString(R.string.dialog_cancel));
        buttonCardView.setCardBackgroundColor(dialogColor);

        View titleLayout = activity.getLayoutInflater().inflate(R.layout.dialog_title, null);

        ImageView imageView = titleLayout.findViewById(R.id.titleIcon);
        TextView titleTextView = titleLayout.findViewById(R.id.titleTextView);
        CardView cardView = titleLayout.findViewById(R.id.dialog_title_cardview);
        imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.tts_title_icon));
        titleTextView.setText(activity.getResources().getString(R.string.text_to_speech_title));
        cardView.setCardBackgroundColor(dialogColor);

        // Both init calls run before the dialog exists; their listeners write preferences directly
        // and need nothing from alert.
        initSeekBar(view);
        initLanguageSpinner(view);
        AlertDialog alert = new AlertDialog
                .Builder(activity)
                .setCancelable(true)
                .setCustomTitle(titleLayout)
                .setView(view)
                .create();

        // A transparent window background leaves only the layout's own cards visible.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        // The button only dismisses. Settings stay saved because every control writes its value as
        // it changes.
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }
    private static void initLanguageSpinner(View view) {
        Context context = view.getContext();
        SharedPreferences setting = context.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        // Position and language code are stored separately. The position restores the selection in
        // language_options, and language_values at the same index gives the code, so both arrays
        // need the same order.
        int selectedItem = setting.getInt(TTS_LANG_PREF + "_position", 0);
        Spinner spinner = view.findViewById(R.id.languageTTSSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.language_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selectedItem);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Get the selected item and its corresponding code
                String[] languageCodes = view.getContext().getResources().getStringArray(R.array.language_values);
                SharedPreferences.Editor editor = setting.edit();
                editor.putString(TTS_LANG_PREF, languageCodes[pos]);
                editor.putInt(TTS_LANG_PREF + "_position", pos);
                editor.apply();
                // Each selection rebuilds the engine so the new language is applied.
                initTTS(context);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }
    private static void initSeekBar(View view) {
        Context context = view.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        SeekBar pitchSeekBar = view.findViewById(R.id.pitchTTSSeekBar);
        SeekBar speedSeekBar = view.findViewById(R.id.speedTTSSeekBar);
        SeekBar volumeSeekBar = view.findViewById(R.id.volumeTTSSeekBar);

        // Stored floats are turned back into progress by ×10; for example pitch 1.3 becomes 13 and
        // the default volume 0.5 becomes 5. The max values below give pitch and speed a range of
        // 0.0–2.0 and volume 0.0–1.0.
        int pitchProgress = (int)(sharedPreferences.getFloat(TTS_PITCH_PREF, 1)*10);
        int speedProgress = (int)(sharedPreferences.getFloat(TTS_SPEED_PREF, 1)*10);
        int volumeProgress = (int)(sharedPreferences.getFloat(TTS_VOLUME_PREF, 1.0f/2)*10);


        pitchSeekBar.setMax(20);
        speedSeekBar.setMax(20);
        volumeSeekBar.setMax(10);

        pitchSeekBar.setProgress(pitchProgress);
        speedSeekBar.setProgress(speedProgress);
        volumeSeekBar.setProgress(volumeProgress);

        // Listeners are attached after setProgress, so restoring the saved positions writes
        // nothing back.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String key;
                // One listener serves all three bars and tells them apart by id; an unknown bar
                // returns without writing.
                if(seekBar.getId() == pitchSeekBar.getId()) {
                    key = TTS_PITCH_PREF;
                } else if(seekBar.getId() == speedSeekBar.getId()) {
                    key = TTS_SPEED_PREF;
                } else if(seekBar.getId() ==volumeSeekBar.getId()) {
                    key = TTS_VOLUME_PREF;
                }
                else
                    return;

                // Progress 13 is saved as 1.3. Every step of a drag is written, but the engine is
                // rebuilt only when the drag ends.
                editor.putFloat(key, (float) progress/10);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // No-op
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rebuilding only when a drag ends avoids a new engine for every step. Volume
                // needs no rebuild, since TTSSpeak reads it on each call.
                initTTS(view.getContext());
            }
        };
        pitchSeekBar.setOnSeekBarChangeListener(listener);
        speedSeekBar.setOnSeekBarChangeListener(listener);
        volumeSeekBar.setOnSeekBarChangeListener(listener);
    }
}
