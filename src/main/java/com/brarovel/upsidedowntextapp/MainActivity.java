/*
 * Runs the main screen of an app that shows typed or spoken text flipped for someone facing the
 * user, in a plain view or an auto-sized view. onCreate wires the views in a fixed order: locale
 * first, then text size, colors, seek bar, text mirroring, fonts and the install-source check;
 * onResume rebuilds the orientation listener, and onPause disables it. Settings are split between
 * the private PREF_NAME file (text, size, font, dates) and the default preference store (language,
 * autosize, auto-clear, auto-rotate). The static fields isAutoSize, fontName and wallpaperMain are
 * shared with helper classes that receive this activity.
 */
package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.brarovel.upsidedowntextapp.FirebaseStuff.FirebaseHandler;
import com.brarovel.upsidedowntextapp.FirebaseStuff.GoogleHandler;
import com.brarovel.upsidedowntextapp.RecycleViewStuff.WallpaperMain;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Play review client; rateApp uses it together with reviewInfo.
     */
    private ReviewManager manager;
    /**
     * Stays null until requestReviewFlow succeeds, and rateApp does nothing while it is null.
     */
    private ReviewInfo reviewInfo;
    /**
     * Name of the private preference file that holds the message text, text size, font position
     * and rating date, kept apart from the default preference store.
     */
    public static final String PREF_NAME = "myPrefsFile";
    /**
     * Read from the default "autosize_text" preference in initTextSize and used by setAutoSize to
     * choose which text view is visible.
     */
    public static boolean isAutoSize;

    private AnimateFAB animateFAB;
    /**
     * Asset file names under "fonts", indexed by the saved font position in setFont.
     */
    public static String[] fontName;
    public static boolean debug;
    public static int SPEECH_REQUEST_CODE = 1000;
    public static int REQ_CODE = 100;

    /**
     * Last orientation the activity acted on; -1 means none yet, so neither branch in portraitMode
     * matches and no orientation or alignment is applied.
     */
    private int currentOrientation = -1;
    public static WallpaperMain wallpaperMain;
    OrientationEventListener orientationEventListener;


    /**
     * Selects which color slot the picker edits and which stored value colorPickerOnClick
     * overwrites.
     */
    public enum Color_type {
        TEXT, BACKGROUND, TEXT_BACKGROUND
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // changeAppLanguage runs before setContentView so the layout is inflated with the chosen
        // locale's resources.
        super.onCreate(savedInstanceState);
        changeAppLanguage();
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        // Starts locked to portrait; later flips happen only through portraitMode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TextToSpeechClass.initTTS(this);
        OnClickMain.initOnClick(this);
        initReviewApi();

        // Text size is applied before initSeekBar so the plain view has the stored size even if
        // setProgress fires no change callback.
        initTextSize();
        initRotateStickySwitchListener();
        SetColor.initColor(this);
        SetColor.initFAB(this);
        initSeekBar();
        initTextViewAndEditText();

        animateFAB = new AnimateFAB(this);
        // fontName must be set before initFont, because setFont indexes it.
        fontName = getFontName();
        initFont(this);
        // Runs before the debug flag is set below, so it reads the flag's earlier value.
        initAPKPrevention();

        AdsHandler.initAds(this);

        new SupportMyApp(this).show_support_my_app_dialog(this);
        new InAppBilling(this);

        if (isInstalledFromPlayStore(this))
            debug = false;


    }

    /**
     * When a language was saved it is applied directly. Otherwise the system locale is matched
     * against the language_values codes in both hyphen and underscore form; for example a system
     * locale "pt_BR" matches a code "pt-BR". On a match the user is offered that language while
     * en-GB is applied for now, and any Chinese variant is offered as zh-CN. With no match nothing
     * is applied.
     */
    private void changeAppLanguage() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String oldLang = sp.getString("app_language", null);


        if (oldLang == null) {
            String[] langCode = getResources().getStringArray(R.array.language_values);
            String currentLang = Locale.getDefault().toString().replace(" ", "");
            //handles system languages
            for (String s : langCode) {

                // en-GB is excluded so an English system locale does not trigger the offer.
                if ((currentLang.contains(s) || currentLang.contains(s.replace("-", "_"))) && !s.equals("en-GB")) {
                    SettingsActivity.showLangDialog(this, s);
                    SettingsActivity.changeLanguage(this, "en-GB", true);
                    return;
                }

                if (s.contains("zh") && currentLang.contains("zh")) {
                    SettingsActivity.showLangDialog(this, "zh-CN");
                    SettingsActivity.changeLanguage(this, "en-GB", true);
                    return;
                }
            }

        } else

            SettingsActivity.changeLanguage(this, oldLang, true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the current autosize mode so the resume handler can refresh the matching view.
        new OnResumeMain(this).onResume(isAutoSize);


        // Rebuilt on every resume because onPause disables the previous listener.
        initOrientationListener();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean enableAutoClear = sp.getBoolean("enable_auto_clear_msg", false);
        // setText fires the text watcher, so clearing here also saves an empty message.
        if (enableAutoClear)
            ((EditText) findViewById(R.id.editText)).setText("");


    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Moves the older "auto_size" value from the private file into the default store, then applies
     * the manual size. A true value turns on "autosize_experimental"; a false one turns off
     * "autosize_text". The displayed size is 14 plus the stored offset, so offset 0 gives 14 and
     * the seek bar maximum of 136 gives 150.
     */
    private void initTextSize() {
        SharedPreferences sp = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences spd = PreferenceManager.getDefaultSharedPreferences(this);

        if (sp.contains("auto_size")) {
            boolean isAutoSize = sp.getBoolean("auto_size", true);
            SharedPreferences.Editor editor = spd.edit();

            if (isAutoSize)
                editor.putBoolean("autosize_experimental", true);
            else
                editor.putBoolean("autosize_text", false);

            editor.apply();
            // The old key is dropped once moved, so a later choice in Settings is not overwritten.
            sp.edit().remove("auto_size").apply();
        }

        int textSize = sp.getInt("text_size", 0);
        MainActivity.isAutoSize = spd.getBoolean("autosize_text", true);

        // No toast at startup; only a user toggle should announce the mode.
        setAutoSize(this, false);

        TextView upsideTextView = findViewById(R.id.upsideDownTextView);
        upsideTextView.setTextSize(14 + textSize);

    }

    /**
     * Flipping the sticky switch swaps between portrait and reverse portrait, but only when system
     * auto-rotate is on, since the flip relies on the sensor handling that follows.
     */
    private void initRotateStickySwitchListener() {
        StickySwitch stickySwitch = findViewById(R.id.sticky_switch);
        stickySwitch.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(@NonNull StickySwitch.Direction direction, @NonNull String text) {

                if (Settings.System.getInt(MainActivity.this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
                    showToast(getResources().getString(R.string.enable_auto_rotate));
                    return;
                }
                // Records the orientation currently requested so portraitMode can pick its
                // opposite.
                currentOrientation = MainActivity.this.getRequestedOrientation();
                portraitMode(true);


            }
        });
    }

    /**
     * Hides the big text, then requests a portrait orientation and docks the switch card to one
     * side. With isRotateSticky true it flips, for example portrait to reverse portrait with the
     * card aligned right; with false it locks to currentOrientation as detected by the sensor. The
     * switch's rotate layout turns 90 or 270 degrees by the switch direction, and the icon colors
     * are set in matching order.
     */
    private void portraitMode(boolean isRotateSticky) {
        BigText.bigTextVisibilityToggle(this, false, 0, false);
        CardView cardViewRotateStickySwitch = findViewById(R.id.cardViewRotateStickySwitch);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps the card's existing side margins and drops vertical margins so CENTER_VERTICAL
        // positions it.
        layoutParams.setMargins(((RelativeLayout.LayoutParams) cardViewRotateStickySwitch.getLayoutParams()).leftMargin, 0, ((RelativeLayout.LayoutParams) cardViewRotateStickySwitch.getLayoutParams()).rightMargin, 0);
        if (!isRotateSticky) {
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else {
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
        RotateLayout rotateLayoutStickySwitch = findViewById(R.id.rotateLayoutStickySwitch);
        StickySwitch ss = findViewById(R.id.sticky_switch);
        Drawable rightIcon = ss.getRightIcon();
        Drawable leftIcon = ss.getLeftIcon();
        if (ss.getDirection() == StickySwitch.Direction.LEFT) {
            rotateLayoutStickySwitch.setAngle(90);
            SetColor.setRotateStickyDrawableColor(leftIcon, rightIcon);
        } else {
            rotateLayoutStickySwitch.setAngle(270);
            SetColor.setRotateStickyDrawableColor(rightIcon, leftIcon);
        }

        cardViewRotateStickySwitch.setLayoutParams(layoutParams);
    }


    /**
     * Restores the saved font position, 0 when none was stored.
     */
    private static void initFont(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int fontPosition = sp.getInt("fontPosition", 0);
        setFont(fontPosition, activity);
    }

    /**
     * Each edit is copied to the plain view and, through insertText, to the auto-size view, and
     * the raw text is saved so it survives restarts. Focusing the field closes the open FAB menu.
     */
    private void initTextViewAndEditText() {
        final TextView upsideDownTextView = findViewById(R.id.upsideDownTextView);
        final AppCompatTextView upsideDownTextViewAutoSize = findViewById(R.id.upsideDownTextViewAutoSize);
        final EditText editText = findViewById(R.id.editText);
        final Activity activity = this;
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = editText.getText().toString();
                upsideDownTextView.setText(text);
                // True lets insertText break the text into lines; see insertText.
                insertText(activity, text, upsideDownTextViewAutoSize, true);

                SharedPreferences sp = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("editText_text", editText.getText().toString());
                editor.apply();
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Failures from the FAB toggle are swallowed so focus changes never crash the
                // screen.
                try {
                    if (hasFocus && animateFAB.isOpened()) {
                        animateFAB.toggleFAB();
                    }
                } catch (Exception e) {
                }
            }
        });


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Restores the last message, or the default string resource, unless auto-clear is on;
        // setText triggers the watcher, which fills both views.
        if (!sp.getBoolean("enable_auto_clear_msg", false) || !sp.contains("enable_auto_clear_msg"))
            editText.setText(getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("editText_text", getResources().getString(R.string.editText_text_default)));


    }


    /**
     * Seek bar offsets range from 0 to 136 and are added to a 14sp base, so the size goes from 14
     * to 150. Each move applies the size and saves the offset under "text_size", the key
     * initTextSize reads.
     */
    private void initSeekBar() {
        SeekBar sb = findViewById(R.id.seekBar);
        sb.setMax(136);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final TextView upsideDownTextView = findViewById(R.id.upsideDownTextView);
                upsideDownTextView.setTextSize(14 + progress);

                SharedPreferences sp = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("text_size", progress);
                editor.apply();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        int textSize = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt("text_size", 0);
        sb.setProgress(textSize);
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Uses LANG_CHANGED as the request code; onActivityResult recreates the activity on any return
     * from settings, whatever the result code.
     */
    public void SettingBtnOnClick(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, SettingsActivity.LANG_CHANGED);
    }

    /**
     * Each reading near 0/360, 180, 270 or 90 degrees (within 10) acts only when it differs from
     * currentOrientation, so repeated readings at the same angle do nothing. Portrait readings
     * re-lock the activity through portraitMode; landscape readings show the big text instead of
     * rotating the screen.
     */
    private void initOrientationListener() {
        // Disables any earlier listener so resumes never leave two running.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
        final Activity activity = this;
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {

                // System auto-rotate off means the sensor is ignored entirely.
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
                    return;
                }

                // Near 0 is checked against both 360 and 0 so readings like 355 and 5 both count
                // as portrait.
                if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && (epsilonCheck(orientation, 360, 10) || epsilonCheck(orientation, 0, 10))) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    portraitMode(false);

                } else if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT && epsilonCheck(orientation, 180, 10)) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    portraitMode(false);
                } else if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && epsilonCheck(orientation, 270, 10)) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    LandscapeMode();
                } else if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && epsilonCheck(orientation, 90, 10)) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    LandscapeMode();
                }


            }

            // The big text angle depends on which portrait orientation is locked: with portrait
            // locked, a landscape reading gives 270 and reverse landscape gives 90; with reverse
            // portrait locked the angles swap.
            private void LandscapeMode() {

                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        BigText.bigTextVisibilityToggle(activity, true, 90, false);
                    } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        BigText.bigTextVisibilityToggle(activity, true, 270, false);
                    }
                } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

                    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        BigText.bigTextVisibilityToggle(activity, true, 270, false);
                    } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        BigText.bigTextVisibilityToggle(activity, true, 90, false);
                    }

                }

            }

            // Strict bounds around b; for example a=355, b=360, epsilon=10 passes, while 350 does
            // not. -1 is the listener's unknown-orientation value and always fails.
            private boolean epsilonCheck(int a, int b, int epsilon) {
                return a != -1 && a > b - epsilon && a < b + epsilon;
            }
        };

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is built every time but only started when the auto-rotate preference,
        // default true, is on.
        if (sp.getBoolean("enable_auto_rotate", true))
            orientationEventListener.enable();
    }

    /**
     * Dispatches by the id of the clicked card: text and background open the color wheel, and text
     * background opens the wallpaper chooser held in wallpaperMain.
     */
    public void ColorBtnOnClick(View v) {
        int textColorBtn = findViewById(R.id.cardViewFABBorderTextColor).getId();
        int backgroundColorBtn = findViewById(R.id.cardViewFABBorderBackgroundColor).getId();
        int textBackgroundColorBtn = findViewById(R.id.cardViewFABBorderTextBackgroundColor).getId();

        if (v.getId() == textColorBtn) {
            openColorPicker(this, Color_type.TEXT);
        } else if (v.getId() == backgroundColorBtn) {
            openColorPicker(this, Color_type.BACKGROUND);
        } else if (v.getId() == textBackgroundColorBtn) {
            wallpaperMain = new WallpaperMain(this);
            Activity activity_WallpaperMain = (Activity) v.getContext();
            wallpaperMain.load_alert();
            wallpaperMain.show_alert(activity_WallpaperMain, Color_type.TEXT_BACKGROUND);
        }
    }

    /**
     * The initial color is the stored one, except that background and text background start at
     * white when an image file path is set. The selection callback does nothing; only the ok
     * button applies the color.
     */
    private static void openColorPicker(final Activity activity, final Color_type color_type) {
        int pColor;
        String title;

        switch (color_type) {
            case TEXT:
                pColor = SetColor.text_color;
                title = activity.getResources().getString(R.string.text_color);
                break;
            case BACKGROUND:
                pColor = Color.WHITE;
                if (SetColor.background_file_path.equals(""))
                    pColor = SetColor.background_color;
                title = activity.getResources().getString(R.string.background_color);
                break;
            default:
                pColor = Color.WHITE;
                if (SetColor.text_background_file_path.equals(""))
                    pColor = SetColor.text_background_color;
                title = activity.getResources().getString(R.string.text_background_color);
                break;
        }

        ColorPickerDialogBuilder
                .with(activity)
                .setTitle(title)
                .initialColor(pColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .lightnessSliderOnly()
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        colorPickerOnClick(activity, color_type, selectedColor);

                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();

    }

    /**
     * Stores the color in the chosen slot and clears any image path for background slots so the
     * solid color takes its place, then reapplies all colors.
     */
    public static void colorPickerOnClick(Activity activity, Color_type color_type, int selectedColor) {
        switch (color_type) {
            case TEXT:
                SetColor.text_color = selectedColor;
                break;
            case BACKGROUND:
                SetColor.background_color = selectedColor;
                SetColor.background_file_path = "";
                break;
            default:
                SetColor.text_background_color = selectedColor;
                SetColor.text_background_file_path = "";
                break;
        }
        SetColor.setColor(activity);
    }

    /**
     * Asynchronous; reviewInfo stays at its previous value when the request fails.
     */
    private void initReviewApi() {
        manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) reviewInfo = task1.getResult();
        });
    }

    public void RateBtnOnClick(View view) {
        rateApp();
    }

    /**
     * Does nothing until a ReviewInfo is available. After each flow ends a fresh one is requested
     * and the thank-you toast shows whether or not a review was left.
     */
    private void rateApp() {
        if (reviewInfo != null) {
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> {
                initReviewApi();
                showToast("Thanks for leaving a review :)");
            }); //setting back with latest reviewinfo
        }
    }

    /**
     * Shows either the auto-size view or the fixed-size view with its seek bar, since the manual
     * size has no effect in autosize mode.
     */
    public static void setAutoSize(final Activity activity, boolean toastMessage) {


        TextView upsideDownTextView = activity.findViewById(R.id.upsideDownTextView);
        AppCompatTextView upsideDownTextViewAutoSize = activity.findViewById(R.id.upsideDownTextViewAutoSize);
        SeekBar sb = activity.findViewById(R.id.seekBar);
        String autoSizeMsg;
        if (isAutoSize) {
            upsideDownTextView.setVisibility(View.GONE);
            upsideDownTextViewAutoSize.setVisibility(View.VISIBLE);
            sb.setVisibility(View.GONE);
            autoSizeMsg = "Autosize text";
        } else {
            upsideDownTextView.setVisibility(View.VISIBLE);
            upsideDownTextViewAutoSize.setVisibility(View.GONE);
            sb.setVisibility(View.VISIBLE);
            autoSizeMsg = "Manually setting text size";
        }
        if (toastMessage)
            Toast.makeText(activity.getApplicationContext(), autoSizeMsg, Toast.LENGTH_LONG).show();

    }

    /**
     * Saves the next date the rating prompt may appear, as Date.toString text that
     * initRateMyAppDialog parses. "No thanks" pushes it 100 years ahead (36500 days of 86400000
     * ms). Otherwise DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so 8 minus it reaches the next
     * Sunday; on Wednesday (4) that gives 4 days, plus 14, for 18 days.
     */
    private void saveNewRateMyAppExpireDate(SharedPreferences sp, String sharedPreferenceName, boolean noThanksPressed) {
        Date expiryDate;
        SharedPreferences.Editor editor = sp.edit();

        //no thanks pressed
        if (noThanksPressed) {
            long millisInHundredYears = 3153600000000L;
            expiryDate = new Date(System.currentTimeMillis() + (millisInHundredYears));//100 years

        } else {
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int daysRemaining = 8 - dayOfWeek; //to get to the next sunday
            long dayInMillis = 86400000; //day in milliseconds
            expiryDate = new Date(System.currentTimeMillis() + ((daysRemaining + 14) * dayInMillis));//two weeks after the next sunday
        }
        editor.putString(sharedPreferenceName, expiryDate.toString());
        editor.apply();
    }

    /**
     * When the installer is not in the accepted list and debug is false, disables message editing
     * and detaches the clear and quick-set button listeners. Any lookup failure leaves the screen
     * as it is.
     */
    private void initAPKPrevention() {
        try {
            if (!isInstalledFromPlayStore(this) && !debug) {

                ((EditText) findViewById(R.id.editText)).setEnabled(false);
                View clearBtn = findViewById(R.id.clearBtn);
                CardView utilityCardViewBorder = clearBtn.findViewById(R.id.utilityCardViewBorder);
                utilityCardViewBorder.setOnClickListener(null);
                FloatingActionButton fabQuickSetNormal = findViewById(R.id.fabQuickSetNormal);
                fabQuickSetNormal.setOnClickListener(null);
                FloatingActionButton fabQuickSetMini = findViewById(R.id.fabQuickSetMini);
                fabQuickSetMini.setOnClickListener(null);

            }
        } catch (Exception e) {
            //do nothing
        }
    }


    /**
     * True only when the recorded installer package is one of the three listed; a null installer,
     * as with a manual install, gives false.
     */
    public static boolean isInstalledFromPlayStore(Activity activity) {

        List<String> installerParties = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback", "com.sec.android.easyMover"));
        String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        return installer != null && installerParties.contains(installer);
    }

    public static boolean is_emulator(Activity activity) {
        // Objects.equals makes an absent setting (null) give false.
        return Objects.equals(Settings.Global.getString(activity.getContentResolver(), "device_name"), "1284 deaf note emulator !@$&##@");
    }

    /**
     * Shows the rating prompt once the saved date has come. On first use a date is saved and the
     * later check returns. TimeUnit.convert truncates, so with 23 hours left the difference is 0
     * days and the dialog shows.
     */
    private void initRateMyAppDialog() {

        SharedPreferences sp = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String rateMyAppExpiryDate = "rateMyAppExpiryDate";
        boolean sharedPreferenceExist = sp.contains(rateMyAppExpiryDate);
        if (!sharedPreferenceExist) {
            saveNewRateMyAppExpireDate(sp, rateMyAppExpiryDate, false);
        }

        String rateMyAppExpireDateString = sp.getString(rateMyAppExpiryDate, "");

        Date date;
        try {
            // The pattern matches the Date.toString form written by saveNewRateMyAppExpireDate;
            // unparseable text skips the prompt.
            date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy").parse(rateMyAppExpireDateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        Date date_2 = new Date(System.currentTimeMillis());
        long diffInMillis = date.getTime() - date_2.getTime();

        long diffInDays = TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
        if (diffInDays > 0)
            return;


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.rate_app_title))
                .setMessage(getResources().getString(R.string.rate_app_msg))
                .setPositiveButton(getResources().getString(R.string.rate_app_rate_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveNewRateMyAppExpireDate(sp, rateMyAppExpiryDate, false);
                        rateApp();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_no_thanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveNewRateMyAppExpireDate(sp, rateMyAppExpiryDate, true);
                    }
                })
                .setNeutralButton(getResources().getString(R.string.rate_app_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling runs the cancel listener below, so "later" also saves a new
                        // date.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        saveNewRateMyAppExpireDate(sp, rateMyAppExpiryDate, false);
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    /**
     * Removes any dialog fragment already shown under the "dialog" tag so only one font list is
     * open, and adds to the back stack so back closes it.
     */
    public void TextFontOnClick(View view) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        FontDialog fontDialogFragment = FontDialog.newInstance(fontName);
        fontDialogFragment.show(ft, "dialog");
    }

    /**
     * Loads the chosen asset font, applies it to the input, both flipped views and the big text
     * view, then saves the position for initFont.
     */
    public static void setFont(int fontPosition, Activity activity) {
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontName[fontPosition]);
        ((EditText) activity.findViewById(R.id.editText)).setTypeface(font);
        ((TextView) activity.findViewById(R.id.upsideDownTextView)).setTypeface(font);
        ((AppCompatTextView) activity.findViewById(R.id.upsideDownTextViewAutoSize)).setTypeface(font);
        ((TextView) activity.findViewById(R.id.textViewBigText)).setTypeface(font);
        //saving font position

        SharedPreferences sp = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("fontPosition", fontPosition);
        editor.apply();

    }

    /**
     * Returns the file names in the assets "fonts" folder, or null if listing fails.
     */
    private String[] getFontName() {
        String fileList[] = null;
        try {
            fileList = this.getAssets().list("fonts");
        } catch (IOException e) {

        }
        return fileList;
    }


    /**
     * Formats text for the auto-size view. It applies only when the experimental setting is on,
     * the text has no newline and contains an ASCII letter; otherwise the text goes in as is with
     * a very high line limit. Words split on horizontal whitespace are packed into lines that
     * break once they exceed 5 characters (3 with fewer than three words). For example "hi there
     * big world" becomes "hi there\nbig world" with 2 max lines.
     */
    public static void insertText(Activity activity, String text, TextView upsideDownTextViewAutoSize, boolean updateMessage) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean enableAutoSize = sp.getBoolean("autosize_experimental", true);

        if (enableAutoSize && !text.contains("\n") && text.matches(".*[a-zA-Z]+.*")) {
            String[] words;

            int size;
            StringBuilder sb = new StringBuilder();
            try {
                words = text.split("\\h");
            } catch (Exception exception) {
                words = new String[]{text};
            }
            // Large default so text that skips the packing below is not limited in lines.
            int lineCount = 1000000;
            int MAX_CHAR_PER_LINE = words.length >= 3 ? 5 : 3;
            boolean overflow = false;

            // A single word is kept on one line.
            if (words.length == 1) {
                lineCount = 1;
                overflow = true;
            }
            // Without updateMessage, or with eight or more words, the text is left unpacked with
            // the large line limit.
            if (!updateMessage || words.length >= 8)
                overflow = true;
            if (!overflow) {


                lineCount = 0;
                StringBuilder current = new StringBuilder();
                for (String s : words) {
                    // A long word first flushes the pending line, then takes a line of its own;
                    // with limit 3, "hello ab" becomes "hello\nab".
                    if (s.length() > MAX_CHAR_PER_LINE) {
                        size = current.length();
                        if (size > 0) {
                            sb.append(current.toString());
                            current = new StringBuilder();
                            sb.append("\n");
                            lineCount++;

                        }
                        sb.append(s);
                        sb.append("\n");
                        lineCount++;
                    } else {
                        size = current.length();
                        if (size > 0) {
                            current.append(" ");
                        }
                        current.append(s);

                        // The line is emitted once it exceeds the limit, so a line can end up
                        // longer than MAX_CHAR_PER_LINE.
                        if (current.length() > MAX_CHAR_PER_LINE) {
                            sb.append(current.toString());
                            current = new StringBuilder();
                            sb.append("\n");
                            lineCount++;

                        }
                    }
                }
                if (current.length() > 0) {
                    sb.append(current.toString());
                    lineCount++;
                }
                text = sb.toString();
                // Keeps the max-lines limit at least 1.
                if (lineCount == 0)
                    lineCount = 1;
            }


            //removing the trailing newline
            if (text.endsWith("\n")) text = text.substring(0, text.length() - 1);
            // Drops one trailing space so it does not count toward the auto-size fit.
            text = (text.endsWith(" ")) ? text.substring(0, text.length() - 1) : text;
            upsideDownTextViewAutoSize.setText(text);
            upsideDownTextViewAutoSize.setMaxLines(lineCount);


        } else {
            upsideDownTextViewAutoSize.setText((text.endsWith(" ")) ? text.substring(0, text.length() - 1) : text);
            upsideDownTextViewAutoSize.setMaxLines(10000);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EditText editText = findViewById(R.id.editText);
        // Speech results arrive under REQ_CODE; the first entry is the recognizer's best match and
        // replaces the message.
        if (requestCode == REQ_CODE) {
            if (resultCode == RESULT_OK && null != data) {

                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                editText.setText(result.get(0));
            }
        } else if (requestCode == SettingsActivity.LANG_CHANGED) {
            // Recreating reloads resources in the newly chosen language.
            recreate();
        } else if (requestCode == FirebaseHandler.REQ_SIGN_IN) {
            GoogleHandler.handleGoogleSignInResult(this, data);
        }
    }

    @Override
    public void onPause() {
        // Stops any active speech recognition before leaving the screen.
        if (SpeechToTextClass.isListening)
            SpeechToTextClass.stopListening(this);
        // onResume starts a new orientation listener.
        orientationEventListener.disable();
        super.onPause();
    }

    public void FABOnCLick(View view) {
        animateFAB.toggleFAB();
    }

    /**
     * Back closes the first open layer in order: big text, then the FAB menu, then speech
     * listening. The activity only closes when none of them was open, and a failure in one check
     * moves on to the next.
     */
    @Override
    public void onBackPressed() {
        try {
            if (BigText.bigTextVisibilityToggle(this, false, 0, true))
                return;
        } catch (Exception ignored) {
        }
        try {
            if (animateFAB.isOpened()) {
                animateFAB.toggleFAB();
                return;
            }
        } catch (Exception ignored) {
        }
        try {
            if (SpeechToTextClass.isListening) {
                SpeechToTextClass.stopListening(this);
                return;
            }
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty when the request is interrupted, which counts as denied. Only
        // the exact no-internet message from startListening is shown; other results are not.
        if (requestCode == SPEECH_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String result = SpeechToTextClass.startListening(this);
                if (result.equals("No Internet Connection. Please check your connection and try again."))
                    Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void BigBtnBackOnClick(View view) {
        BigText.bigTextVisibilityToggle(this, false, 0, true);
    }
}
