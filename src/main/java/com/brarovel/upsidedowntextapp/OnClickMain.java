/*
 * Wires the main screen's controls to their actions and keeps a few choices across launches in the
 * "myPrefsFile" preferences. initOnClick reads the help flag and sets up the clear, support and
 * invert-text controls. The public init*Clickable methods are called per utility button, and each
 * routes a tap either to the help dialog or straight to the utility. When the user confirms the
 * help dialog, it starts the chosen utility and decides whether later taps skip help. The static
 * needHelp flag is shared by every listener, so initOnClick must run before any utility button is
 * tapped.
 */
package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.brarovel.upsidedowntextapp.RecycleViewStuff.MsgMain;

import static android.content.Context.MODE_PRIVATE;

public class OnClickMain {

    private static final String HELP_PREF = "need_help";
    /**
     * Filled only by initOnClick and by the help dialog's OK button; until initOnClick runs it
     * holds the Java default false, so taps would skip the help dialog.
     */
    private static boolean needHelp;

    public static void initOnClick(Activity activity) {

        // Defaults to true, so a user who has never confirmed the help dialog sees it on the first
        // tap of each utility.
        needHelp = activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE).getBoolean(HELP_PREF, true);

        initClearClickable(activity);
        initSupportMyWorkClickable(activity);
        initInvertTextClickable(activity);
    }

    private static void initInvertTextClickable(Activity activity) {
        final TextView upsideDownTextViewAutoSize = activity.findViewById(R.id.upsideDownTextViewAutoSize);
        final TextView upsideDownTextView = activity.findViewById(R.id.upsideDownTextView);

        // Restore the saved rotation of the text.
        if (activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE).getBoolean("TEXT_IS_INVERTED", true)) {
            upsideDownTextView.setRotation(180F);
            upsideDownTextViewAutoSize.setRotation(180F);
        } else {
            upsideDownTextView.setRotation(0F);
            upsideDownTextViewAutoSize.setRotation(0F);
        }

        CardView invertTextBtn = activity.findViewById(R.id.invertTextBtnCardView);

        invertTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the auto-size view's rotation is tested; the code keeps both views in step,
                // so either one gives the state.
                if (upsideDownTextViewAutoSize.getRotation() == 180F) {
                    upsideDownTextView.setRotation(0F);
                    upsideDownTextViewAutoSize.setRotation(0F);
                } else {
                    upsideDownTextView.setRotation(180F);
                    upsideDownTextViewAutoSize.setRotation(180F);
                }

                SharedPreferences.Editor editor = activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE).edit();
                // The stored flag is read back from the rotation just applied, so preferences and
                // screen cannot disagree after a tap.
                editor.putBoolean("TEXT_IS_INVERTED", upsideDownTextViewAutoSize.getRotation() == 180F);
                editor.apply();
            }
        });
    }

    /**
     * Builds the shared two-button dialog body, puts the help content inside it, and runs the
     * given utility only if the user presses OK.
     */
    private static void displayHelpDialog(final Activity activity, final Utilities utilities) {
        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View bodyView = layoutInflater.inflate(R.layout.dialog_body, null);
        int supportColor = activity.getResources().getColor(R.color.helpColor);
        View dialogButtonLayout1 = bodyView.findViewById(R.id.dialog_button_layout_1);
        View dialogButtonLayout2 = bodyView.findViewById(R.id.dialog_button_layout_2);
        TextView dialogButtonTextView1 = dialogButtonLayout1.findViewById(R.id.dialog_button_textview);
        TextView dialogButtonTextView2 = dialogButtonLayout2.findViewById(R.id.dialog_button_textview);
        CardView dialogButtonCardViewBorder1 = dialogButtonLayout1.findViewById(R.id.dialog_button_cardview_border);
        CardView dialogButtonCardViewBorder2 = dialogButtonLayout2.findViewById(R.id.dialog_button_cardview_border);
        CardView dialogButtonCardView1 = dialogButtonLayout1.findViewById(R.id.dialog_button_cardview);

        dialogButtonTextView1.setText(activity.getResources().getString(R.string.dialog_ok));
        dialogButtonTextView2.setText(activity.getResources().getString(R.string.dialog_cancel));
        dialogButtonTextView1.setTextColor(Color.WHITE);
        dialogButtonCardViewBorder1.setCardBackgroundColor(supportColor);
        dialogButtonCardViewBorder2.setCardBackgroundColor(supportColor);
        dialogButtonCardView1.setCardBackgroundColor(supportColor);
        // The second (cancel) button is shown here, whereas the support dialog uses only the first
        // button.
        dialogButtonLayout2.setVisibility(View.VISIBLE);

        RelativeLayout childrenRelativeLayout = bodyView.findViewById(R.id.childrenRelativeLayout);
        final View childView = layoutInflater.inflate(R.layout.help_dialog, null);
        final CheckBox checkBox = childView.findViewById(R.id.help_dialog_dont_show);
        // The help layout goes inside the generic body, so the checkbox has to be looked up on
        // childView and not on bodyView.
        childrenRelativeLayout.addView(childView);

        final View titleView = activity.getLayoutInflater().inflate(R.layout.help_dialog_title, null);
        ImageView helpGif = titleView.findViewById(R.id.GifImageView);
        // Glide loads the help_title drawable into the title image asynchronously, so the dialog
        // can be shown before the image is ready.
        Glide.with(activity).load(R.drawable.help_title).into(helpGif);

        final AlertDialog alert = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setCustomTitle(titleView)
                .setView(bodyView)
                .create();

        alert.show();

        dialogButtonLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.hide();
                alert.cancel();
                // The utility starts before the preference is written. The chosen utility runs
                // whatever the checkbox state is.
                OnClickMain.helpDialogOnClick(activity, utilities);

                SharedPreferences.Editor editor = activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE).edit();
                // A ticked "don't show" box stores false, so later taps go straight to the utility
                // in this session (through needHelp) and after a restart (through the saved key).
                editor.putBoolean(HELP_PREF, !checkBox.isChecked());
                needHelp = !checkBox.isChecked();
                editor.apply();
            }
        });

        dialogButtonLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without running the utility and without touching the
                // help preference, so the next tap shows help again.
                alert.hide();
                alert.cancel();
            }
        });
    }

    /**
     * Maps each Utilities value to the same call the matching button makes when help is off, so
     * confirming help behaves like a direct tap.
     */
    private static void helpDialogOnClick(final Activity activity, final Utilities utilities) {

        switch (utilities) {
            case BIG:
                BigText.showBigText(activity);
                break;

            case MESSAGE:
                new MsgMain(activity);
                break;

            case TTS:
                TextToSpeechClass.TTSSpeak(activity);
                break;

            case SPEECH:
                SpeechToTextClass.checkPermissionAndListen(activity);
                break;
        }
    }

    /**
     * Sets up a dialog with one close button and a checkbox that turns the ad banner on or off.
     */
    private static void initSupportMyWorkClickable(final Activity activity) {
        View supportMyWorkBtn = activity.findViewById(R.id.cardViewFABBorderSupportMyWork);
        supportMyWorkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final LayoutInflater layoutInflater = activity.getLayoutInflater();
                final View bodyView = layoutInflater.inflate(R.layout.dialog_body, null);
                int supportColor = activity.getResources().getColor(R.color.supportMyWorkColor);

                RelativeLayout childrenRelativeLayout = bodyView.findViewById(R.id.childrenRelativeLayout);
                final View childView = layoutInflater.inflate(R.layout.support_my_work_dialog, null);
                childrenRelativeLayout.addView(childView);

                View dialogButtonLayout = bodyView.findViewById(R.id.dialog_button_layout_1);
                TextView dialogButtonTextView = dialogButtonLayout.findViewById(R.id.dialog_button_textview);
                CardView dialogButtonCardViewBorder = dialogButtonLayout.findViewById(R.id.dialog_button_cardview_border);

                dialogButtonTextView.setText(activity.getResources().getString(R.string.dialog_cancel));
                dialogButtonCardViewBorder.setCardBackgroundColor(supportColor);

                View titleView = activity.getLayoutInflater().inflate(R.layout.dialog_title, null);
                ImageView titleIcon = titleView.findViewById(R.id.titleIcon);
                TextView titleTextView = titleView.findViewById(R.id.titleTextView);
                CardView horizontalLine = titleView.findViewById(R.id.dialog_title_cardview);

                titleIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.thumb_icon));
                titleTextView.setText(activity.getResources().getString(R.string.support_my_work));
                horizontalLine.setCardBackgroundColor(supportColor);

                TextView descriptionTextView = childView.findViewById(R.id.descriptionTextView);
                String textDescription = "Urgh ads... Who likes them? " +
                        "That's why I'm making them optional. " +
                        "Turn on the ad banner want to support my work. " +
                        "Or don't. That's cool with me. \n\n" +
                        "These ads only take up a small part of your screen, " +
                        "but a small contribution can go a long way.";

                descriptionTextView.setText(textDescription);

                CheckBox onAdsBannerCheckBox = childView.findViewById(R.id.onAdsBannerCheckBox);
                onAdsBannerCheckBox.setText("On Ads Banner");
                // The checkbox starts from the saved banner setting, which is off when it has
                // never been saved.
                onAdsBannerCheckBox.setChecked(activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE).getBoolean(AdsHandler.ON_BANNER_ADS, false));

                // Each change is written before AdsHandler.initAds runs, so initAds reads the new
                // value from the same preferences file.
                onAdsBannerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        SharedPreferences.Editor editor = activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE).edit();
                        editor.putBoolean(AdsHandler.ON_BANNER_ADS, b);
                        editor.apply();
                        AdsHandler.initAds(activity);
                    }
                });

                final AlertDialog alert = new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setCustomTitle(titleView)
                        .setView(bodyView)
                        .create();

                // The window background is made transparent so that only the card-styled body and
                // title are visible, without the platform's default dialog frame.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

                dialogButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Clears the message and offers a one-step undo through a snackbar.
     */
    private static void initClearClickable(final Activity activity) {

        View clearBtnView = activity.findViewById(R.id.clearBtn);
        CardView cardViewBorder = clearBtnView.findViewById(R.id.utilityCardViewBorder);
        cardViewBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final EditText editText = activity.findViewById(R.id.editText);
                // The text is captured before clearing, and the Undo lambda captures it, so it can
                // be restored even after further edits.
                final String oldText = editText.getText().toString();

                // Clear the message.
                editText.setText("");
                // SpeechToTextClass.text is cleared together with the EditText so the two stay in
                // step; Undo restores both the same way.
                SpeechToTextClass.text = "";

                // Produces a snack bar that appears at the top, says "Message Cleared!" and offers "Undo".
                final Snackbar snackbar = Snackbar.make(v, "Message Cleared!", Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                // Gravity TOP moves the snackbar from its default bottom position to the top of
                // its parent.
                params.gravity = Gravity.TOP;
                snackbarView.setLayoutParams(params);
                snackbar.setAction("Undo", v1 -> {
                    editText.setText(oldText);
                    SpeechToTextClass.text = oldText;
                });

                // Sets up snack bar color, text, action color according to background/text color.
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                snackbarView.setBackgroundColor(SetColor.background_color);
                // The action and message colours come from SetColor.BlackOrWhite applied to the
                // current background colour, so they follow the theme the user set.
                snackbar.setActionTextColor(SetColor.BlackOrWhite(SetColor.background_color));
                textView.setTextColor(SetColor.BlackOrWhite(SetColor.background_color));

                snackbar.show();
            }
        });
    }

    /**
     * A tap shows help or speaks at once; a long press opens the text-to-speech settings dialog.
     */
    public static void initTTSClickable(final Activity activity, final View TTSBtnView) {
        CardView cardViewBorder = TTSBtnView.findViewById(R.id.utilityCardViewBorder);

        cardViewBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (needHelp) {
                    displayHelpDialog(activity, Utilities.TTS);
                } else {
                    TextToSpeechClass.TTSSpeak(activity);
                }
            }
        });

        cardViewBorder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TextToSpeechClass.displayTTSSettingDialog(activity);
                // Returning true consumes the long press, so the click listener does not also fire
                // when the finger lifts.
                return true;
            }
        });
    }

    public static void initSpeechToTextClickable(final Activity activity, final View speechBtn) {

        CardView cardViewBorder = speechBtn.findViewById(R.id.utilityCardViewBorder);

        // The stop button belongs to the activity layout, not to speechBtn, yet it shares the
        // microphone's listener below.
        final ImageView stopButton = activity.findViewById(R.id.speechToTextStopButton);

        //Click either stop button or microphone button to stop.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (needHelp) {
                    displayHelpDialog(activity, Utilities.SPEECH);
                } else {
                    // The icon is chosen after checkPermissionAndListen returns, from the
                    // isListening flag as it stands then. The stop icon shows while listening and
                    // the microphone icon shows otherwise, both tinted with SetColor.BlackOrWhite
                    // of the text colour.
                    SpeechToTextClass.checkPermissionAndListen(activity);
                    ImageView micButton = speechBtn.findViewById(R.id.utilityButton);
                    if (SpeechToTextClass.isListening) {
                        micButton.setBackgroundResource(R.drawable.stop_mic_icon);
                        micButton.getBackground().setColorFilter(SetColor.BlackOrWhite(SetColor.text_color), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        micButton.setBackgroundResource(R.mipmap.microphone_icon);
                        micButton.getBackground().setColorFilter(SetColor.BlackOrWhite(SetColor.text_color), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        };

        cardViewBorder.setOnClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);

        cardViewBorder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SpeechToTextClass.displaySpeechToTextDialog(activity);
                return true;
            }
        });
    }

    public static void initBigBtnClickable(final Activity activity, final View bigBtnView) {
        CardView cardViewBorder = bigBtnView.findViewById(R.id.utilityCardViewBorder);

        cardViewBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (needHelp) {
                    displayHelpDialog(activity, Utilities.BIG);
                } else {
                    BigText.showBigText(activity);
                }

            }
        });

        cardViewBorder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                BigText.displayBigTextDialog(activity);
                return true;
            }
        });
    }

    /**
     * Unlike the other utility buttons, the long press here opens the message screen directly
     * instead of a settings dialog, skipping help.
     */
    public static void initMessageClickable(final Activity activity, final View messageBtnView) {
        CardView cardViewBorder = messageBtnView.findViewById(R.id.utilityCardViewBorder);
        cardViewBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (needHelp) {
                    displayHelpDialog(activity, Utilities.MESSAGE);
                } else {
                    new MsgMain(activity);
                }

            }
        });

        cardViewBorder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new MsgMain(activity);
                return true;
            }
        });
    }

    /**
     * Tells helpDialogOnClick which utility to start once the user confirms the help dialog.
     */
    private enum Utilities {
        TTS, SPEECH, BIG, MESSAGE
    }
}
