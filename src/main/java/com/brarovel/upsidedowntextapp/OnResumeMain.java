/*
 * Reapplies the user's settings to the main screen each time the activity resumes. onResume reads
 * the default preferences into a field that the later steps share: first auto-size, then the row
 * of utility buttons and the floating button, then text alignment, then restoring the saved
 * message. The utility row is rebuilt from scratch on each call; each button is inflated, sized,
 * given rounded corners on older API levels, coloured, and wired through OnClickMain.
 * toggleBtnDisplay's result decides which floating button variant appears and its bottom margin.
 */
package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import static android.content.Context.MODE_PRIVATE;

public class OnResumeMain {

    Activity activity;
    /**
     * Assigned at the start of onResume; getBtnSize and toggleBtnDisplay read it, so they work
     * only after onResume has run.
     */
    SharedPreferences sharedPreferences;
    boolean oldAutosize; // the autoSize state passed in from the MainActivity class.
    boolean newAutosize; // the autoSize results from the SharedPreferences that is stored.

    OnResumeMain(Activity activity) {
        this.activity = activity;
    }

    void onResume(boolean oldAutoSize) {


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        oldAutosize = oldAutoSize;
        newAutosize = sharedPreferences.getBoolean("autosize_text", true);
        toggleAutosize();
        // toggleBtnDisplay runs first because its result, whether auto-size is on with no utility
        // buttons shown, is the argument for adjustFABSize.
        adjustFABSize(toggleBtnDisplay());
        adjustTextView();
        toggleExperimentalAutosize();
        View clearBtn = activity.findViewById(R.id.clearBtn);
        // The clear button always gets a fixed 30dp size, whatever button size the user picked.
        setBtnSize(clearBtn, 30);
    }

    private void toggleAutosize() {

        // Apply the stored autosize setting if it differs from the current state.
        if (newAutosize != oldAutosize) {
            // The flag is set only when the saved value differs, and then !oldAutosize equals
            // newAutosize.
            MainActivity.isAutoSize = !oldAutosize;
            MainActivity.setAutoSize(activity, true);
        }
    }

    private void toggleExperimentalAutosize() {
        AppCompatTextView upsideDownTextViewAutoSize = activity.findViewById(R.id.upsideDownTextViewAutoSize);
        TextView TVBigText = activity.findViewById(R.id.textViewBigText);

        SharedPreferences prefsFileSharedPreferences = activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // If the key was never stored, getBoolean returns false and the first test already passes.
        // The saved text is put back unless auto-clear is stored as true.
        if (!defaultSharedPreferences.getBoolean("enable_auto_clear_msg", false) || !defaultSharedPreferences.contains("enable_auto_clear_msg")) {
            String editTextText = prefsFileSharedPreferences.getString("editText_text",
                    activity.getResources().getString(R.string.editText_text_default));
            MainActivity.insertText(activity, editTextText, upsideDownTextViewAutoSize, true);
            MainActivity.insertText(activity, editTextText, TVBigText, true);
        }
    }

    private int getBtnSize() {
        switch (sharedPreferences.getString("button_size", "Medium")) {
            case "Small":
                return 26;
            case "Medium":
                return 38;
            case "Large":
                return 50;
            default:
                // Any unknown stored value falls back to 26, the same as "Small", even though the
                // preference default is "Medium".
                return 26;
        }
    }

    private void setBtnSize(final View utilityBtn, int size) {
        Resources r = activity.getResources();

        // Since dimensions are in dp, we need to convert them to pixels, using DisplayMetrics
        float density = r.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for size 38 at density 2.0
        // the border is (int) 76.5 = 76 px and the inner card is (int) 68.5 = 68 px.
        int layoutSize = (int) ((size * density) + 0.5f);
        int innerLayoutSize = (int) (((size - 4) * density) + 0.5f);

        CardView border = utilityBtn.findViewById(R.id.utilityCardViewBorder);
        CardView inner = utilityBtn.findViewById(R.id.utilityCardView);

        // Change the height and width of the border and of the inner card view, which is 4dp smaller
        ViewGroup.LayoutParams layoutParamsBorder = border.getLayoutParams();
        layoutParamsBorder.width = layoutSize;
        layoutParamsBorder.height = layoutSize;
        border.setLayoutParams(layoutParamsBorder);

        ViewGroup.LayoutParams layoutParamsInside = inner.getLayoutParams();
        layoutParamsInside.width = innerLayoutSize;
        layoutParamsInside.height = innerLayoutSize;
        inner.setLayoutParams(layoutParamsInside);
    }



    /**
     * For API levels below 28, sets the corner radius of the clear button's card views
     * and of the given utility button's card views.
     */

    private static void changeCardCornerRadiusSizeForOldAPI(Activity activity, View utilityBtn) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { // if Android API < 28
            Resources r = activity.getResources();
            // Both radii are converted from dp; at density 2.0 they come to 24 px for the clear
            // button and 34 px for the utility button.
            float smallerCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, r.getDisplayMetrics());

            CardView clearBtnInnerCardView = activity.findViewById(R.id.clearBtn).findViewById(R.id.utilityCardView);
            CardView clearBtnBorderCardView = activity.findViewById(R.id.clearBtn).findViewById(R.id.utilityCardViewBorder);

            clearBtnInnerCardView.setRadius(smallerCornerRadius);
            clearBtnBorderCardView.setRadius(smallerCornerRadius);

            // Adjusts the radius size after the button size is changed.
            CardView utilityBtnInnerCardView = utilityBtn.findViewById(R.id.utilityCardView);
            CardView utilityBtnBorderCardView = utilityBtn.findViewById(R.id.utilityCardViewBorder);

            utilityBtnInnerCardView.setRadius(radius);
            utilityBtnBorderCardView.setRadius(radius);
        }
    }

    /**
     * Shows or hides the rotate buttons and the utility buttons according to the settings.
     *
     * @return true if autosize is enabled and the utility button row is hidden.
     */
    private boolean toggleBtnDisplay() {

        // Take into account of the setting.
        boolean rotateBtnUserSet = sharedPreferences.getBoolean("rotate_button", true);
        CardView rotateStickySwitch = activity.findViewById(R.id.cardViewRotateStickySwitch);
        rotateStickySwitch.setVisibility(rotateBtnUserSet ? View.VISIBLE : View.GONE);

        boolean rotateTextBtnUserSet = sharedPreferences.getBoolean("rotate_text_button", true);
        CardView rotateTextBtn = activity.findViewById(R.id.invertTextBtnCardView);
        rotateTextBtn.setVisibility(rotateTextBtnUserSet ? View.VISIBLE : View.GONE);

        // A new row is built on each resume; views are added in the fixed order text-to-speech,
        // speech, message, full screen.
        TableRow row = new TableRow(activity); // all the buttons ends up in the same row
        boolean tts = sharedPreferences.getBoolean("text_to_speech_button", true);
        boolean speech = sharedPreferences.getBoolean("speech_to_text_button", true);
        boolean msg = sharedPreferences.getBoolean("message_button", true);
        boolean fullscreen = sharedPreferences.getBoolean("fullscreen_button", true);

        // By De Morgan this is true when the app was installed from the Play Store or
        // MainActivity.debug is set; otherwise the buttons still appear but get no click
        // listeners.
        boolean hasPermission = !(!MainActivity.isInstalledFromPlayStore(activity) && !MainActivity.debug);

        // View TTS button.
        if (tts) {
            Drawable ttsBtnDrawable = activity.getResources().getDrawable(R.drawable.tts_icon);
            View TTSBtnView = initUtilityBtn(ttsBtnDrawable);

            if (hasPermission) OnClickMain.initTTSClickable(activity, TTSBtnView);
            row.addView(TTSBtnView);
        }

        // View Speech Button.
        if (speech) {
            Drawable speechBtnDrawable = activity.getResources().getDrawable(R.drawable.microphone_title_icon);
            View speechBtnView = initUtilityBtn(speechBtnDrawable);

            if (hasPermission) OnClickMain.initSpeechToTextClickable(activity, speechBtnView);
            row.addView(speechBtnView);
        }

        // View Message Button.
        if (msg) {
            Drawable messageBtnDrawable = activity.getResources().getDrawable(R.drawable.message_title_icon);
            View messageBtnView = initUtilityBtn(messageBtnDrawable);

            if (hasPermission) OnClickMain.initMessageClickable(activity, messageBtnView);
            row.addView(messageBtnView);
        }

        // View Big Button
        if (fullscreen) {
            Drawable bigBtnDrawable = activity.getResources().getDrawable(R.drawable.big_icon);
            View bigBtnView = initUtilityBtn(bigBtnDrawable);

            if (hasPermission) OnClickMain.initBigBtnClickable(activity, bigBtnView);
            row.addView(bigBtnView);
        }

        // Decides whether the layout holding the utility buttons is shown.
        boolean isUtilitiesBtnShown = tts || speech || msg || fullscreen;

        TableLayout buttonLayout = activity.findViewById(R.id.controlsTableLayout);
        if (isUtilitiesBtnShown) {
            // Clearing first keeps rows from piling up over repeated resumes. When no button is
            // enabled the old row stays but the table is hidden.
            buttonLayout.removeAllViews(); // remove the previously added row
            buttonLayout.addView(row);
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        // Example: auto-size on and all four buttons turned off gives true, so adjustFABSize shows
        // the mini button.
        return newAutosize && !isUtilitiesBtnShown;
    }

    /**
     * Initialize the buttons
     *
     * @param btnDrawable icon of the button
     * @return initialized view.
     */
    private View initUtilityBtn(Drawable btnDrawable) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View utilityBtn = inflater.inflate(R.layout.utilities_btn, null);

        // Sizing comes before the corner change because the radii are meant for the resized cards.
        setBtnSize(utilityBtn, getBtnSize());
        changeCardCornerRadiusSizeForOldAPI(activity, utilityBtn);

        SetColor.setUtilitiesColor(activity, utilityBtn, btnDrawable);
        return utilityBtn;
    }

    private void adjustFABSize(boolean autosize) {
        FloatingActionButton fab = activity.findViewById(R.id.fabQuickSetNormal);
        FloatingActionButton fabAutoSize = activity.findViewById(R.id.fabQuickSetMini);
        View fabBorder = activity.findViewById(R.id.cardViewFABQuickSetBorder);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fabBorder.getLayoutParams();
        int margin;
        // The mini button gets a 12dp bottom margin on its border and the normal one 14dp; the
        // left, top and right margins keep their current values.
        if (autosize) {

            margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, margin);
            fab.setVisibility(View.GONE);
            fabAutoSize.setVisibility(View.VISIBLE);

        } else {
            margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, activity.getResources().getDisplayMetrics());
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, margin);
            fab.setVisibility(View.VISIBLE);
            fabAutoSize.setVisibility(View.GONE);
        }
    }

    private void adjustTextView() {
        String positionInstruction = sharedPreferences.getString("text_position", "2");
        TextView textView = activity.findViewById(R.id.upsideDownTextView);
        TextView upsideDownTextViewAutoSize = activity.findViewById(R.id.upsideDownTextViewAutoSize);
        TextView TVBigText = activity.findViewById(R.id.textViewBigText);

        // Values "1", "2" and "3" map to left, center and right; any other string leaves all three
        // views' gravity unchanged.
        switch (positionInstruction) {
            case "1": // left
                textView.setGravity(Gravity.LEFT);
                upsideDownTextViewAutoSize.setGravity(Gravity.LEFT);
                TVBigText.setGravity(Gravity.LEFT);
                break;
            case "2": // middle
                textView.setGravity(Gravity.CENTER);
                upsideDownTextViewAutoSize.setGravity(Gravity.CENTER);
                TVBigText.setGravity(Gravity.CENTER);
                break;
            case "3": // right
                textView.setGravity(Gravity.RIGHT);
                upsideDownTextViewAutoSize.setGravity(Gravity.RIGHT);
                TVBigText.setGravity(Gravity.RIGHT);
                break;
        }
    }
}
