/*
 * Lets the user pick how the full-screen text is oriented, then shows the text that way.
 * displayBigTextDialog builds a custom dialog whose spinner saves the choice as an int index under
 * fullscreen_orientation_position in "myPrefsFile". Before that, it migrates a string value from
 * the default preferences if one exists. showBigText maps the saved index to an angle and calls
 * bigTextVisibilityToggle. That method swaps the normal layout for the rotating one, applies the
 * SetColor background, hides the keyboard and copies the typed text into the big TextView.
 */
package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.github.rongi.rotate_layout.layout.RotateLayout;

import java.io.IOException;
import java.io.InputStream;

public class BigText {

    /**
     * The same key is used in both stores: a string in the default preferences and an int in
     * "myPrefsFile".
     */
    private static String fullscreen_orientation_position = "fullscreen_orientation_position";

    public static void displayBigTextDialog(Activity activity) {

        SharedPreferences setting = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE); //storage

        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(activity); //default storage with preference
        
        // This copy runs only while the private store lacks the key. It subtracts 1 because the
        // string value is one higher than the spinner index, so "2" becomes index 1, landscape.
        // parseInt needs a numeric string here.
        if (defaultPref.contains(fullscreen_orientation_position) && ! setting.contains(fullscreen_orientation_position)) {
            SharedPreferences.Editor editor = setting.edit();
            String pos = defaultPref.getString(fullscreen_orientation_position,"0");
            int posInt = Integer.parseInt(pos) - 1;
            editor.putInt(fullscreen_orientation_position, posInt);
            editor.apply();
        }


        LayoutInflater inflater = activity.getLayoutInflater();
        // The shared dialog frame is inflated first, and the orientation layout is then added into
        // its childrenRelativeLayout.
        View dialogBody = inflater.inflate(R.layout.dialog_body, null);

        int color = activity.getResources().getColor(R.color.bigColor);

        RelativeLayout bodyRelativeLayout = dialogBody.findViewById(R.id.childrenRelativeLayout);
        View zoomLayout = inflater.inflate(R.layout.big_text_dialog, null);
        bodyRelativeLayout.addView(zoomLayout);

        //---------cancel button-------------
        View dialogButtonLayout1 = dialogBody.findViewById(R.id.dialog_button_layout_1);
        TextView dialogButtonTextView1 = dialogButtonLayout1.findViewById(R.id.dialog_button_textview);
        CardView dialogButtonCardView1 = dialogButtonLayout1.findViewById(R.id.dialog_button_cardview_border);
        dialogButtonTextView1.setText(activity.getResources().getString(R.string.dialog_cancel));
        dialogButtonCardView1.setCardBackgroundColor(color);

        //---------title view-------------
        View titleView = activity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        ImageView titleIcon = titleView.findViewById(R.id.titleIcon);
        TextView titleTextView = titleView.findViewById(R.id.titleTextView);
        CardView titleCardView = titleView.findViewById(R.id.dialog_title_cardview);
        titleIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.big_title_icon));
        titleTextView.setText(activity.getResources().getString(R.string.big_title));
        titleCardView.setCardBackgroundColor(color);

        int position = setting.getInt(fullscreen_orientation_position , 0); //position comes with 0,1,2:portrait, landscape and reverse landscape
        Spinner spinner = dialogBody.findViewById(R.id.bigTextPositionSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(dialogBody.getContext(), R.array.fullscreen_orientation_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Setting the selection restores the saved index. A Spinner may report this initial
        // selection to the listener, which only writes the same value back.
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Each change is saved at once with apply, so the next showBigText call uses it.
                SharedPreferences.Editor editor = setting.edit();
                editor.putInt(fullscreen_orientation_position, pos);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setCustomTitle(titleView)
                .setView(dialogBody)
                .create();
        // A transparent window background lets only the custom title and body cards be drawn.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        // The listener is set after show(); the button closes the dialog.
        dialogButtonLayout1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }
    /**
     * Indexes 0, 1 and 2 become angles 0, 90 and 270, so a saved 2 rotates the text by 270
     * degrees. Any other stored value matches no case, and nothing is shown.
     */
    public static void showBigText(Activity activity) {
        SharedPreferences setting = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);

        int position = setting.getInt(fullscreen_orientation_position, 0);
        switch (position){
            case 0:
                bigTextVisibilityToggle(activity, true, 0, false);
                break;
            case 1:
                bigTextVisibilityToggle(activity, true, 90, false);
                break;
            case 2:
                bigTextVisibilityToggle(activity, true, 270, false);
                break;
        }
    }
    /**
     * Has three modes, and defaultVisibility is checked before visible. With defaultVisibility it
     * collapses the view and returns whether the expanded layout was visible before. With visible
     * false it collapses and returns false. Otherwise it expands at the given angle and returns
     * true, or false if the background image cannot be read.
     */
    public static boolean bigTextVisibilityToggle(Activity activity, boolean visible, int angle, boolean defaultVisibility){
        RelativeLayout bigTextCollapseLayout = activity.findViewById(R.id.relativeLayoutBackground);
        RotateLayout bigTextExpandLayout = activity.findViewById(R.id.rotateLayout);
        if (defaultVisibility) {
            boolean original_visibility = bigTextExpandLayout.getVisibility() == View.VISIBLE;
            bigTextCollapseLayout.setVisibility(View.VISIBLE);
            bigTextExpandLayout.setVisibility(View.GONE);
            return original_visibility;
        }
        if (! visible) {
            bigTextCollapseLayout.setVisibility(View.VISIBLE);
            bigTextExpandLayout.setVisibility(View.GONE);
            return false;
        }
        bigTextCollapseLayout.setVisibility(View.GONE);
        bigTextExpandLayout.setVisibility(View.VISIBLE);
        // An empty path selects the solid SetColor.text_background_color.
        if (SetColor.text_background_file_path.equals("")) {
            bigTextExpandLayout.setBackground(null);
            bigTextExpandLayout.setBackgroundColor(SetColor.text_background_color);
        } else if (SetColor.text_background_file_path.contains(".gif")) { //GIF backgrounds are loaded with Glide
            ImageView rotateLayoutBackground = activity.findViewById(R.id.rotateLayoutBackground);
            rotateLayoutBackground.setScaleType(ImageView.ScaleType.FIT_XY);
            rotateLayoutBackground.setBackgroundColor(Color.TRANSPARENT);
            rotateLayoutBackground.setBackground(null);
            String gifPath = "file:///android_asset/" + SetColor.text_background_file_path;
            Glide.with(rotateLayoutBackground.getContext()).load(Uri.parse(gifPath)).into(rotateLayoutBackground);
        } else {
            Drawable background_drawable;
            // Any other path is read as a static image from assets. Try-with-resources closes the
            // stream whether decoding succeeds or not.
            try (InputStream ims = activity.getAssets().open(SetColor.text_background_file_path)) {
                background_drawable = Drawable.createFromStream(ims, null);

            } catch(IOException ex) {
                ex.printStackTrace();
                // The layouts were already swapped before this return, so the expanded view stays
                // visible while the angle, keyboard and text steps are skipped.
                return false;
            }
            bigTextExpandLayout.setBackground(background_drawable); //applying the image to the background
        }
        // From showBigText the angle is 0, 90 or 270.
        bigTextExpandLayout.setAngle(angle);
        EditText editText = activity.findViewById(R.id.editText);
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // Any exception from hiding the keyboard is ignored, so the text is still shown.
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception ignored) {}
        String inputString = editText.getText().toString();
        TextView textView = activity.findViewById(R.id.textViewBigText);
        // An empty field shows the default hint string instead. The last argument is true only for
        // the unrotated portrait display.
        MainActivity.insertText(activity, inputString.isEmpty()? activity.getResources().getString(R.string.editText_hint_default) : inputString, textView, angle == 0);
        textView.setTextColor(SetColor.text_color);
        return true;
    }
}
