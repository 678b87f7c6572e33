/*
 * Applies the app's color theme to the main screen from static fields shared across the class.
 * initColor loads the text color, background color, text background color and the two image paths
 * from shared preferences, then calls setColor. setColor shows the background images and replaces
 * each background color with the average color of its loaded image. It then colors the text, wave,
 * clear button, floating action buttons, bottom controls, invert button and sticky switch from
 * those fields, and saves them back. The helpers it calls read the static colors and drawables
 * that setColor has already set, so they only give the right result when run from it after that
 * point. BlackOrWhite picks a contrasting black or white wherever two theme colors could clash.
 */
package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.aghajari.waveanimation.AXLineWaveView;
import com.aghajari.waveanimation.AXLineWeavingState;
import com.aghajari.waveanimation.AXWaveView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarovel.upsidedowntextapp.RecycleViewStuff.MsgAdapter;

import io.ghyeok.stickyswitch.widget.StickySwitch;

public class SetColor {
    /**
     * Opaque black and opaque white as ARGB ints.
     */
    public static final int COLOR_BLACK = -16777216;
    /**
     * Both are 0, and setFABColor treats a color of 0 as "no color given", so a fully transparent
     * color passed there takes the no-color path.
     */
    public static final int COLOR_NULL = 0;
    public static final int COLOR_TRANSPARENT = 0;
    public static final int COLOR_WHITE = -1;
    /**
     * Drawables loaded by the last setColor, or null when no image was set; setFABColor draws them
     * onto the color buttons.
     */
    private static Drawable text_background_d, background_d;
    public final static int default_text_background_color = 0xFF208C7C, default_text_color = COLOR_WHITE, default_background_color = COLOR_BLACK;
    public final static String default_text_background_file_path = "";
    /**
     * Current theme colors. setColor overwrites the two background colors with image averages when
     * images load, and those averages are what it saves.
     */
    public static int text_background_color , text_color , background_color ;
    /**
     * Image paths for the text panel and the screen background; setFABColor reads an empty
     * background path as no background image.
     */
    public static String text_background_file_path = "", background_file_path = "";
   public static void setColor(Activity activity)
    {
        CardView editText_pannel_card_view = activity.findViewById(R.id.cardViewUpsideDownText);
        CardView editText_card_view = activity.findViewById( R.id.cardViewEditText);
        EditText editText = activity.findViewById(R.id.editText);
        TextView upsideDownTextView = activity.findViewById(R.id.upsideDownTextView);
        TextView upsideDownTextViewAutoSize = activity.findViewById(R.id.upsideDownTextViewAutoSize);
        AXLineWaveView waveView = activity.findViewById(R.id.wave);
        ImageView text_background_imageView = activity.findViewById(R.id.text_background_imageview);
        ImageView background_imageView = activity.findViewById(R.id.background_imageview);
        RelativeLayout relativeLayout = activity.findViewById(R.id.relativeLayoutEditText);
        //setting Background
        background_d = MsgAdapter.setImageViewBackgroud(background_imageView, background_file_path, background_color);
        // When both paths match, the text panel gets only its color so the same image is not drawn
        // twice; two empty paths also take this branch and pass "".
        if (text_background_file_path.equals(background_file_path))
            text_background_d = MsgAdapter.setImageViewBackgroud(text_background_imageView, "", text_background_color);
        else
            text_background_d = MsgAdapter.setImageViewBackgroud(text_background_imageView, text_background_file_path, text_background_color);
        editText_card_view.setCardBackgroundColor(text_background_color);
        //no text background? color the card, else init the card view
        if (text_background_d == null)
            editText_pannel_card_view.setCardBackgroundColor(text_background_color);
        else
            editText_pannel_card_view.setCardBackgroundColor(COLOR_NULL);

        //If there is a text background then get its average color
        if (text_background_d != null)
        {
            // From here on, the later steps and the saved preference see this average instead of
            // the chosen color.
            text_background_color = get_drawable_average_color(text_background_d);
            //use the average color as relative layout background, unless the saved file is marked "noavg", then use the image.
            String[] text_background_splited_file_path = text_background_file_path.split("_");
            // Example: a path "a_b_noavg" splits into three parts with "noavg" in the third, so
            // the panel shows the image scaled to 178x237; "a_b" or "a_b_c_noavg" fall back to the
            // average color.
            boolean relative_bg_image = text_background_splited_file_path.length == 3 && text_background_splited_file_path[2].contains("noavg");
            if (relative_bg_image)
                relativeLayout.setBackground(getBitmapDrawableFromDrawable(text_background_d, true));
            else
            {
                relativeLayout.setBackground(null);
                relativeLayout.setBackgroundColor(get_drawable_average_color(text_background_d));
            }
        } else {
            relativeLayout.setBackgroundColor(text_background_color);
        }
        //If there is a background then get its average color
        background_color = background_d == null ? background_color : get_drawable_average_color(background_d) ;
        // The wave uses the text color when it differs from the text background; otherwise it uses
        // the background color, or black or white when all three match. Example: white text on a
        // white text background over black gives black; with a white background too,
        // BlackOrWhite(white) also gives black.
        int second_color = text_background_color != text_color ? text_color : text_background_color == background_color ? BlackOrWhite(text_background_color) : background_color;
        // All three shader color arguments are second_color, so the wave is drawn in one flat
        // color.
        waveView.addState(1,
                AXLineWeavingState.create(1,
                        AXWaveView.createLinearShader(0f, second_color, second_color, second_color)));
        waveView.setState(1);

        //Setting text color
        upsideDownTextView.setTextColor(text_color);
        upsideDownTextViewAutoSize.setTextColor(text_color);
        editText.setTextColor(text_color);
        // getTextCursorDrawable exists only from API 29, so older versions keep the default cursor
        // color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            editText.getTextCursorDrawable().setColorFilter(text_color, PorterDuff.Mode.SRC_ATOP);
        // manipulateColor keeps the text color's RGB at alpha 60 of 255, which gives a faint
        // selection highlight and hint.
        editText.setHighlightColor (manipulateColor(text_color));
        editText.setHintTextColor(manipulateColor(text_color));

        // These helpers read the colors as finalized above, including the averaged background
        // colors, so they must stay after those steps.
        setUtilitiesColor(activity, activity.findViewById(R.id.clearBtn),activity.getResources().getDrawable(R.drawable.cross_icon));
        initFAB(activity);
        setControlsColor(activity);
        setInvertBtnColor(activity);
        setRotateStickyButtonColor(activity);

        //"THEME" is recorded here, if it is ever entered.
        SharedPreferences prefs = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("text_color",text_color);
        editor.putInt("background_color",background_color);
        editor.putInt("text_background_color",text_background_color);
        editor.putString("text_background_file_path", text_background_file_path);
        editor.putString("background_file_path", background_file_path);
        // commit writes synchronously, so the values are stored before setColor returns. The saved
        // text_background_color is the image average whenever a text background image loaded.
        editor.commit();
    }
    public static void initFAB(Activity activity)
    {
        //Init all FABs color here. first is get the shadow FAB and the the FAB
        CardView quickSetBorderCardView = activity.findViewById(R.id.cardViewFABQuickSetBorder);
        // The two quick-set buttons pass color 0 and no label or shadow, so they are tinted with
        // text_color and setFABColor returns before the label styling. Their shared border card
        // keeps whatever the second call sets.
        setFABColor(quickSetBorderCardView,null,null, activity.findViewById(R.id.fabQuickSetNormal),null, 0, null);
        setFABColor(quickSetBorderCardView,null,null, activity.findViewById(R.id.fabQuickSetMini),null, 0, null);
        setFABColor(activity.findViewById(R.id.cardViewFABBorderSettings), activity.findViewById(R.id.cardViewFABSettingsShadow), activity.findViewById(R.id.cardViewFABSettings), activity.findViewById(R.id.FABSettings), activity.findViewById(R.id.textViewFABSettings) ,0, null);
        setFABColor(activity.findViewById(R.id.cardViewFABBorderRate), activity.findViewById(R.id.cardViewFABRateShadow), activity.findViewById(R.id.cardViewFABRate), activity.findViewById(R.id.FABRate), activity.findViewById(R.id.textViewFABRate) ,0, null);
        setFABColor(activity.findViewById(R.id.cardViewFABBorderFont), activity.findViewById(R.id.cardViewFABFontShadow), activity.findViewById(R.id.cardViewFABFont), activity.findViewById(R.id.FABFont), activity.findViewById(R.id.textViewFABFont) , 0, null);
        // These three buttons pass their theme color and type, so each shows that color or the
        // matching image; the other buttons pass 0 and take text_color.
        setFABColor(activity.findViewById(R.id.cardViewFABBorderBackgroundColor), activity.findViewById(R.id.cardViewFABBackgroundColorShadow), activity.findViewById(R.id.cardViewFABBackgroundColor), activity.findViewById(R.id.FABBackgroundColor), activity.findViewById(R.id.textViewFABBackgroundColor) , background_color, MainActivity.Color_type.BACKGROUND);
        setFABColor(activity.findViewById(R.id.cardViewFABBorderTextBackgroundColor), activity.findViewById(R.id.cardViewFABTextBackgroundColorShadow), activity.findViewById(R.id.cardViewFABTextBackgroundColor), activity.findViewById(R.id.FABTextBackgroundColor), activity.findViewById(R.id.textViewFABTextBackgroundColor), text_background_color, MainActivity.Color_type.TEXT_BACKGROUND);
        setFABColor(activity.findViewById(R.id.cardViewFABBorderTextColor), activity.findViewById(R.id.cardViewFABTextColorShadow), activity.findViewById(R.id.cardViewFABTextColor), activity.findViewById(R.id.FABTextColor), activity.findViewById(R.id.textViewFABTextColor), text_color, MainActivity.Color_type.TEXT);
        setFABColor(activity.findViewById(R.id.cardViewFABBorderSupportMyWork), activity.findViewById(R.id.cardViewFABSupportMyWorkShadow), activity.findViewById(R.id.cardViewFABSupportMyWork), activity.findViewById(R.id.FABSupportMyWork), activity.findViewById(R.id.textViewFABSupportMyWork), 0,null);
    }

    /**
     * A non-zero color fills the button with that color, or with the loaded image for the
     * BACKGROUND and TEXT_BACKGROUND image cases. Color 0 fills it with text_color, tints its icon
     * with the contrast of text_color, and shows a border only when text and background colors
     * match. When a label and shadow card are given, it then styles them against background_color.
     */
    private static void setFABColor(CardView bottom_card_view, CardView shadowCardView, CardView topCardView, FloatingActionButton floatingActionButton, TextView textView, int color, MainActivity.Color_type color_type)
    {
        boolean need_scale_up_button = false;
        int second_color ;
        //All FAB's and text1and3 view color will be either the text background color or the default resources color
        if (color != COLOR_NULL) {
            // An image is shown only for the BACKGROUND button when a background file is set, or
            // for TEXT_BACKGROUND when the text panel shows a text background image.
            if (background_file_path.equals("") || color_type != MainActivity.Color_type.BACKGROUND) {
                if (text_background_d == null || color_type != MainActivity.Color_type.TEXT_BACKGROUND) {
                    floatingActionButton.setImageBitmap(null);
                    floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(color));
                }
                else {
                    need_scale_up_button = true;
                    floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(COLOR_TRANSPARENT));
                    Bitmap icon = getBitmapFromDrawable(text_background_d, false);
                    floatingActionButton.setImageBitmap(icon);
                }
            }
            else {
                need_scale_up_button = true;
                floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(COLOR_TRANSPARENT));
                Bitmap icon = getBitmapFromDrawable(background_d, false);
                floatingActionButton.setImageBitmap(icon);
            }
            // Image buttons are scaled by 1.75 and stretched with FIT_XY so the bitmap fills the
            // round button; a color button goes back to its own size.
            if (need_scale_up_button)
            {
                floatingActionButton.setScaleType(ImageView.ScaleType.FIT_XY);//ready for scaling
                floatingActionButton.setScaleY(1.75f);
                floatingActionButton.setScaleX(1.75f);
            }
            else
            {
                floatingActionButton.setScaleY(1f);
                floatingActionButton.setScaleX(1f);
            }
        } else {
            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(text_color));
            // second_color is assigned inside the call so the border line below can reuse it. This
            // path needs the button to have an icon drawable.
            floatingActionButton.getDrawable().setColorFilter(second_color = BlackOrWhite(text_color), PorterDuff.Mode.SRC_ATOP);
            // The border gets the contrast color only when text and background colors are equal,
            // since the text-colored button would otherwise match the screen.
            int base_color_for_border = text_color == background_color ? second_color : COLOR_TRANSPARENT ;
            bottom_card_view.setCardBackgroundColor(base_color_for_border);
        }

        //dont change text's color and shadow's color for FAB's
        if (textView == null || shadowCardView == null)
            return;

        //Color setting for text1 & 3
        second_color = BlackOrWhite(background_color);
        topCardView.setCardBackgroundColor(background_color);

        //3D emboss card view similar style like shadow
        int base_color_for_border = background_color != text_background_color ? COLOR_TRANSPARENT : second_color ;
        bottom_card_view.setCardBackgroundColor(base_color_for_border);

        //Set theme if there is condition
        if (text_color != background_color)
        {
            textView.setTextColor(text_color);
            shadowCardView.setCardBackgroundColor(text_color);
        }
        else
        {
            textView.setTextColor(second_color);
            shadowCardView.setCardBackgroundColor(second_color);
        }
    }

    public static void setUtilitiesColor(Activity activity, View utility_btn, Drawable icon)
    {
        // The icon and the border take black or white against text_color, which fills the top
        // card.
        int second_color = SetColor.BlackOrWhite(text_color);//theme color set here btw.
        CardView bottom_card_view = utility_btn.findViewById(R.id.utilityCardViewBorder);//get shadow
        CardView top_card_view = utility_btn.findViewById(R.id.utilityCardView);//get border
        ImageView imageView = utility_btn.findViewById(R.id.utilityButton);//get button
        //Set theme is needed here.
        top_card_view.setCardBackgroundColor(text_color);
        imageView.setBackgroundDrawable(icon);
        imageView.getBackground().setColorFilter(second_color, PorterDuff.Mode.SRC_ATOP);
        bottom_card_view.setCardBackgroundColor(second_color);
    }
    private static void setInvertBtnColor(Activity activity)
    {
        // The invert icon is tinted black or white against text_background_color rather than
        // text_color.
        int second_color = BlackOrWhite(text_background_color);
        CardView invertTextBtnCardView = activity.findViewById(R.id.invertTextBtnCardView);
        ImageView invertTextBtn_imageView= activity.findViewById(R.id.invertTextBtn);
        invertTextBtn_imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.invert_icon));
        invertTextBtn_imageView.getBackground().setColorFilter(second_color, PorterDuff.Mode.SRC_ATOP);
        // The outline shadow color setters exist only from API 28; on those versions, transparent
        // colors hide the card's elevation shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            invertTextBtnCardView.setOutlineAmbientShadowColor(COLOR_TRANSPARENT);
            invertTextBtnCardView.setOutlineSpotShadowColor(COLOR_TRANSPARENT);
        }
    }
    private static void setControlsColor(Activity activity)
    {
        //Set color for the controls at bottom of the app: speech to text and seek bar, Color will be either the text color or the background color depending on condition.
        CardView speechToTextStopButtonCardView = activity.findViewById(R.id.speechToTextStopButtonCardView);
        ImageView speechToTextStopButton = activity.findViewById(R.id.speechToTextStopButton);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        TextView speechToText = activity.findViewById(R.id.speechTextView);
        speechToTextStopButtonCardView.setCardBackgroundColor(text_color);
        speechToText.setTextColor(text_color);

        // This contrast color tints the stop icon, which is drawn on a card filled with
        // text_color.
        int second_color = BlackOrWhite(text_color);
        //Set recording stop button drawable color
        speechToTextStopButton.getBackground().setColorFilter(second_color, PorterDuff.Mode.SRC_ATOP);

        //if text colors equal background color (cannot recognize) use other color instead
        if (text_color != background_color) {
            seekBar.getProgressDrawable().setColorFilter(text_color, PorterDuff.Mode.SRC_ATOP);
            seekBar.getThumb().setColorFilter(text_color, PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            seekBar.getProgressDrawable().setColorFilter(second_color, PorterDuff.Mode.SRC_ATOP);
            seekBar.getThumb().setColorFilter(second_color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private static void setRotateStickyButtonColor(Activity activity)
    {
        StickySwitch stickySwitch = activity.findViewById(R.id.sticky_switch);
        stickySwitch.setSwitchColor(text_color);
        stickySwitch.setSliderBackgroundColor(background_color);
        Drawable right_stickyDrawable= stickySwitch.getRightIcon();
        Drawable left_stickyDrawable= stickySwitch.getLeftIcon();

        // The icon on the current side is tinted against text_color, the switch color, and the
        // other icon against background_color, the slider color. A direction other than LEFT or
        // RIGHT leaves both icons untouched.
        if (stickySwitch.getDirection() == StickySwitch.Direction.LEFT)
            setRotateStickyDrawableColor(left_stickyDrawable, right_stickyDrawable);
        else if (stickySwitch.getDirection() == StickySwitch.Direction.RIGHT)
            setRotateStickyDrawableColor(right_stickyDrawable, left_stickyDrawable);
    }

    public static void setRotateStickyDrawableColor(Drawable active, Drawable non_active)
    {
        active.setColorFilter(BlackOrWhite(text_color), PorterDuff.Mode.SRC_ATOP);
        non_active.setColorFilter(BlackOrWhite(background_color),PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * With no saved values, this uses white text, a black background and the 0xFF208C7C text
     * background before applying them through setColor.
     */
    public static void initColor(Activity activity)
    {
        SharedPreferences prefs = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        text_color = prefs.getInt("text_color", SetColor.default_text_color);
        background_color = prefs.getInt("background_color", default_background_color);
        text_background_color = prefs.getInt("text_background_color", default_text_background_color);
        text_background_file_path = prefs.getString("text_background_file_path", default_text_background_file_path);
        // The background path also defaults to default_text_background_file_path, which
        // setFABColor's equals("") check reads as no background image.
        background_file_path = prefs.getString("background_file_path", default_text_background_file_path);
        SetColor.setColor(activity);
    }

    public static int manipulateColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(60,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }
    /**
     * Weights red, green and blue by 0.299, 0.587 and 0.114 to estimate brightness, and returns
     * black for light colors (darkness below 0.5) and white otherwise; alpha is ignored. Example:
     * 0xFF208C7C has red 32, green 140 and blue 124, which gives a brightness of about 105.9 of
     * 255 and a darkness of about 0.58, so white.
     */
    public static int BlackOrWhite(int color)
    {
        double darkness = 1-(0.299* Color.red(color) + 0.587* Color.green(color)  + 0.114* Color.blue(color))/255;
        if(darkness<0.5){
            return COLOR_BLACK; // It's a light color
        }else{
            return COLOR_WHITE; // It's a dark color
        }
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, averages red, green and
     * blue over every pixel with integer division, and returns that color fully opaque. Pixel
     * alpha is ignored, so transparent pixels count with their stored RGB. Example: the pixels
     * (255,0,0) and (0,0,255) average to (127,0,127), which is 0xFF7F007F.
     */
    public static int get_drawable_average_color(Drawable drawable)
    {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        int redSum = 0, greenSum = 0, blueSum = 0;
        int count = 0;

        for (int i = 0; i < bitmap.getHeight(); i++) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                int pixel = bitmap.getPixel(j,i);
                count++;
                redSum += Color.red(pixel);
                greenSum += Color.green(pixel);
                blueSum += Color.blue(pixel);
            }
        }

        // COLOR_BLACK supplies the 0xFF alpha byte, and each mask keeps an averaged channel in its
        // own byte.
        return COLOR_BLACK |
                ((redSum/count) << 16) & 0x00FF0000 |
                ((greenSum/count) << 8) & 0x0000FF00 |
                ((blueSum/count)) & 0x000000FF ;
    }
    /**
     * Renders the drawable the same way as get_drawable_average_color; with need_scale, it resizes
     * the result to a fixed 178x237 without filtering. Any exception, such as from a drawable with
     * no intrinsic size, yields null.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable, boolean need_scale) {
        try
        {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            if (!need_scale)
                return bitmap;
            else
                return Bitmap.createScaledBitmap(bitmap, 178, 237, false);
        }
        catch (Exception e)
        {
            return null;
        }
    }
    /**
     * Wraps the bitmap with null Resources; the only caller is setColor's "noavg" case, with
     * scaling on.
     */
    private static BitmapDrawable getBitmapDrawableFromDrawable(Drawable drawable, boolean need_scale)
    {
        Bitmap bitmap = getBitmapFromDrawable(drawable, need_scale);
        return new BitmapDrawable(null, bitmap);
    }
}
