package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;

/**
 * The settings screen: the preferences of root_preferences, read back by MainActivity and OnResumeMain when
 * it comes back to the front.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Request code MainActivity opens this screen with; its result recreates MainActivity in the chosen
     * language.
     */
    public static final int LANG_CHANGED = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the fragment, so
        // it is not built again.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // A new language is applied at once; the screen is recreated to show it.
            findPreference("app_language").setOnPreferenceChangeListener((preference, newValue) -> {
                // false: this screen is already shown, so changeLanguage recreates it.
                changeLanguage(requireActivity(), (String) newValue, false);
                return true;
            });
        }
    }

    /**
     * Offers to switch the app to the language of code; yes keeps it as app_language, as a pick in the
     * settings would, and applies it.
     */
    public static void showLangDialog(Activity activity, String code) {
        Resources res = activity.getResources();
        // index is -1 when code is not in language_values; the code itself is then shown as the
        // name.
        int index = Arrays.asList(res.getStringArray(R.array.language_values)).indexOf(code);
        // language_options must list the names in the same order as language_values.
        String name = index < 0 ? code : res.getStringArray(R.array.language_options)[index];
        new AlertDialog.Builder(activity)
                .setTitle("Language")
                .setMessage("Switch the app to " + name + "?")
                .setPositiveButton(res.getString(R.string.dialog_ok), (dialog, which) -> {
                    // Saved before changeLanguage recreates the activity, so the value is there
                    // when the activity starts again.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("app_language", code).apply();
                    changeLanguage(activity, code, false);
                })
                .setNegativeButton(res.getString(R.string.dialog_no_thanks), null)
                .create()
                .show();
    }

    /**
     * Applies the locale of code ("fr", or language and country as in "en-GB") to the app's resources.
     * onCreate is true when called before setContentView, so the views are inflated in it; otherwise the
     * activity is recreated to show it.
     */
    public static void changeLanguage(Activity activity, String code, boolean onCreate) {
        // Only the first two parts are used: "en-GB" gives language en and country GB; with no
        // dash the whole code is the language.
        String[] parts = code.split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code);
        // Also set as the JVM default, so Locale.getDefault() follows the choice, as the speech
        // language fallback does.
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // The configuration object is changed in place and then applied to this activity's
        // resources.
        res.updateConfiguration(config, res.getDisplayMetrics());
        if (!onCreate)
            activity.recreate();
    }
}
