/*
 * Builds and drives a tabbed dialog for choosing a text-background or background look from asset
 * images, GIFs or a color picker, with a coin shop alongside. The constructor inflates the tab
 * layout into a single AlertDialog. It wires the bottom bar so that each tab choice records
 * selected_tab and reruns update_alert_coins and update_alert_content, which also run every time
 * the dialog is shown. show_alert sets color_type and the title, sizes the window and picks a
 * default tab before showing. Views are found through the dialog's window, and the user's picks
 * are written into SetColor's static fields.
 */
package com.brarovel.upsidedowntextapp.RecycleViewStuff;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.brarovel.upsidedowntextapp.CoinShop;
import com.brarovel.upsidedowntextapp.InAppBilling;
import com.brarovel.upsidedowntextapp.MainActivity;
import com.brarovel.upsidedowntextapp.FirebaseStuff.FirebaseHandler;
import com.brarovel.upsidedowntextapp.R;
import com.brarovel.upsidedowntextapp.SetColor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import nl.joery.animatedbottombar.AnimatedBottomBar;

public class WallpaperMain {
    /**
     * Replaced with a new adapter each time the IMAGE or GIF tab content is rebuilt.
     */
    WallpaperAdapter adapter;
    /**
     * Stays null until the first show_alert picks a default from the saved text background path.
     * It is kept across shows, so a reopened dialog starts on the last tab used.
     */
    public Bottom_bar_tab selected_tab = null;
    /**
     * Which color the dialog edits. It is set by show_alert and handed to the adapter and the
     * color picker.
     */
    private MainActivity.Color_type color_type = MainActivity.Color_type.TEXT_BACKGROUND;
    private AlertDialog alert = null;

    /**
     * Every listener below captures this activity, so the instance stays tied to the activity that
     * created it.
     */
    public WallpaperMain(Activity activity) {
        // make tab view
        final View tab_view = activity.getLayoutInflater().inflate(R.layout.tab_view, null);
        final RelativeLayout child_wrapper = tab_view.findViewById(R.id.childrenRelativeLayout);
        final View wallpaper = activity.getLayoutInflater().inflate(R.layout.wallpaper_recycleview, null);
        child_wrapper.addView(wallpaper);
        final int mainColor = activity.getResources().getColor(R.color.wallpaperColor);
        final View title_view = activity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        ImageView title_view_ImageView = title_view.findViewById(R.id.titleIcon);
        TextView title_view_TextView = title_view.findViewById(R.id.titleTextView);
        CardView title_view_CardView = title_view.findViewById(R.id.dialog_title_cardview);
        Drawable image_icon = activity.getResources().getDrawable( R.drawable.image_icon);
        // SRC_ATOP paints black only where the icon already has pixels, so its shape is kept while
        // its color changes.
        image_icon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        title_view_ImageView.setImageDrawable(image_icon);
        title_view_TextView.setTextColor(Color.BLACK);
        title_view_CardView.setCardBackgroundColor(mainColor);

        // On Selecting A Tab
        final AnimatedBottomBar bottom_nav_bar = tab_view.findViewById(R.id.bottom_bar);
        bottom_nav_bar.setOnTabSelectListener(new AnimatedBottomBar.OnTabSelectListener() {
            @Override
            public void onTabSelected(int lastIndex, @Nullable AnimatedBottomBar.Tab lastTab, int newIndex, @NonNull AnimatedBottomBar.Tab newTab) {
                // Maps the bar position to the constant by ordinal, so the tab order in the layout
                // must match CLOSE, COLOR, IMAGE, GIF, COIN (0 to 4). A sixth tab would index past
                // the array.
                selected_tab = Bottom_bar_tab.values()[newIndex];
                update_alert_coins(activity);
                update_alert_content(activity);
            }

            @Override
            public void onTabReselected(int index, @NonNull AnimatedBottomBar.Tab tab) {
            }
        });

        // on switch tab from CardView Coin
        final CardView coinCardView = tab_view.findViewById(R.id.coinCardView);
        // Jumps to the COIN tab by its position value, with animation off.
        coinCardView.setOnClickListener((view) -> bottom_nav_bar.selectTab(bottom_nav_bar.getTabs().get(Bottom_bar_tab.COIN.value), false));

        // on restore purchases button
        final CardView restorePurchaseBtn = tab_view.findViewById(R.id.restorePurchaseBtn);
        restorePurchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing InAppBilling is the whole action; it receives the clicked view as
                // well as the activity.
                new InAppBilling(activity, view);
            }
        });

        // alert builder
        alert = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setCustomTitle(title_view)
                .setView(tab_view)
                .create();
        // A transparent window background stops the dialog's default frame from drawing behind the
        // custom layout.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // on show alert
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Refreshing on every show keeps the coin count and tab content current after
                // changes made while the dialog was hidden.
                update_alert_coins(activity);
                update_alert_content(activity);
            }
        });
    }

    public void show_alert(final Activity activity, MainActivity.Color_type type) {
        View view = alert.getWindow().getDecorView();
        color_type = type;
        // Only BACKGROUND and TEXT_BACKGROUND set a title; any other type keeps whatever title
        // text was there before.
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        if (type == MainActivity.Color_type.BACKGROUND) {
            titleTextView.setText(activity.getResources().getString(R.string.background_color));
        }
        else if (type == MainActivity.Color_type.TEXT_BACKGROUND) {
            titleTextView.setText(activity.getResources().getString(R.string.text_background_color));
        }

        // The window is 90% of the screen in each direction, truncated to whole pixels; a
        // 1080x2340 screen gives 972x2106.
        alert.getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels*0.9), (int) (activity.getResources().getDisplayMetrics().heightPixels*0.9));
        // The tab is chosen before show, so the show listener renders that tab's content.
        set_bottom_bar_default_tab();

        alert.show();
    }

    public AlertDialog get_alert() { return alert; }

    /**
     * Showing and then hiding runs the dialog's first-time setup without leaving it on screen.
     */
    public void load_alert() {
        alert.show();
        alert.hide();
    }

    public void update_alert_coins(Activity activity) {
        final int coins = FirebaseHandler.get_coin(activity);
        final TextView totalCoinTextView = alert.getWindow().findViewById(R.id.totalCoinTextView);
        // Centres the count in about six characters: 123 gives (6-3)/2 = 1 space on each side, and
        // 1234 also gives 1. Longer counts keep one space, as a format width must be at least 1.
        final int spaces = Math.max(1, (6 - String.valueOf(coins).length())/2);
        // The format pads an empty string to the given width. The blanks are then replaced with
        // no-break spaces, so a count of 42 becomes two spaces, 42, two spaces.
        totalCoinTextView.setText((String.format("%1$"+spaces+"s", "") + coins + String.format("%1$"+spaces+"s", "")).replace(' ', '\u00A0'));
        // Monospace gives digits and spaces equal widths, which keeps the padded count visually
        // centred.
        totalCoinTextView.setTypeface(Typeface.MONOSPACE);
        update_alert();
    }

    /**
     * Hides every section and then shows only the one for selected_tab. CLOSE, or a null tab
     * before one is chosen, dismisses the dialog instead.
     */
    public void update_alert_content(Activity activity) {
        final RecyclerView wallpaper_recycler_view = alert.getWindow().findViewById(R.id.wallpaper_recycler_view);
        final RelativeLayout color_picker_wrapper = alert.getWindow().findViewById(R.id.color_picker_wrapper);
        final RelativeLayout coin_shop_wrapper = alert.getWindow().findViewById(R.id.coin_shop_wrapper);
        final CardView restorePurchaseBtn = alert.getWindow().findViewById(R.id.restorePurchaseBtn);
        // Hiding all sections first means a tab switch never leaves two sections visible together.
        wallpaper_recycler_view.setVisibility(View.GONE);
        color_picker_wrapper.setVisibility(View.GONE);
        coin_shop_wrapper.setVisibility(View.GONE);
        restorePurchaseBtn.setVisibility(View.GONE);
        // Heights are reset to fill their wrapper on every update.
        wallpaper_recycler_view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        color_picker_wrapper.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        coin_shop_wrapper.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        if (selected_tab == Bottom_bar_tab.IMAGE || selected_tab == Bottom_bar_tab.GIF) {
            wallpaper_recycler_view.setVisibility(View.VISIBLE);
            // The list is rebuilt from the assets and the purchase list on every visit, so newly
            // bought wallpapers show as paid.
            final ArrayList<WallpaperItem> wallpaperArrayList = getWallpaperArrayList(activity);
            // The adapter also receives the dialog itself, not only the list.
            adapter = new WallpaperAdapter(activity, wallpaperArrayList, alert);
            // color_type is passed after construction, so the adapter knows which color a pick
            // should replace.
            adapter.setColorType(color_type);
            // Shows the wallpapers as a two-column vertically scrolling grid.
            wallpaper_recycler_view.setLayoutManager(new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false));
            wallpaper_recycler_view.setAdapter(adapter);
        } else if (selected_tab == Bottom_bar_tab.COLOR) {
            color_picker_wrapper.setVisibility(View.VISIBLE);
            setColorPickerView(activity, color_picker_wrapper);
        } else if (selected_tab == Bottom_bar_tab.COIN) {
            final CoinShop coinShop = new CoinShop(activity);
            // Clearing the wrapper first stops repeated COIN visits from stacking several shop
            // views.
            coin_shop_wrapper.removeAllViews();
            coin_shop_wrapper.setVisibility(View.VISIBLE);
            // The restore-purchases button is shown only on the COIN tab; every other tab leaves
            // it hidden.
            restorePurchaseBtn.setVisibility(View.VISIBLE);
            coin_shop_wrapper.addView(coinShop.coin_shop_view);
        } else {
            alert.dismiss();
        }

        update_alert();
    }

    public void update_alert() {
        try {
            // Any exception, such as a missing window, is swallowed, so a refresh never throws to
            // its caller.
            alert.getWindow().getDecorView().invalidate();
        } catch (Exception e) {}
    }

    /**
     * Lists the asset names under wallpaper/, orders them by their leading number and keeps those
     * matching the current tab. Each name is expected in the form cost_title.ext.
     */
    private ArrayList<WallpaperItem> getWallpaperArrayList(Activity activity) { // apply sort
        final String PATH = "wallpaper/";
        String[] list;
        try {
            // The names come back without the folder prefix; the prefix is added back when each
            // item is built.
            list = activity.getAssets().list(PATH);
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null rather than an empty list when the asset folder cannot be listed.
            return null;
        }

        Arrays.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) { // numeric prefix order: 9_bb < 10_aaa
                // Every name must begin with an integer before the first underscore; otherwise
                // Integer.valueOf throws NumberFormatException.
                return Integer.valueOf(o1.split("_")[0]).compareTo(Integer.valueOf(o2.split("_")[0]));
            }
        });

        // Purchases are stored as full asset paths, so they are matched against PATH + file rather
        // than the bare name.
        final ArrayList<String> purchased_wallpaper = FirebaseHandler.get_purchased_wallpaper(activity);
        ArrayList<WallpaperItem> wallpaper_list = new ArrayList<>();
        for (String file: list) {
            // The GIF tab keeps only names containing .gif, and the IMAGE tab keeps the rest. Any
            // other tab would keep every name.
            if ((selected_tab == Bottom_bar_tab.GIF && !file.contains(".gif")) || (selected_tab == Bottom_bar_tab.IMAGE && file.contains(".gif"))) {
                continue;
            }
            String[] split = file.split("_");
            // For example, "5_blue_sky.jpg" gives cost 5, title "blue" and file
            // "wallpaper/5_blue_sky.jpg". Text after a second underscore is dropped from the
            // title.
            int cost = Integer.parseInt(split[0]);
            String title = split[1].split("\\.")[0];
            String filePath = PATH + file;
            // Paid status needs an exact path match in the purchase list.
            boolean is_paid = purchased_wallpaper.contains(filePath);
            wallpaper_list.add(new WallpaperItem(title, cost, filePath, is_paid));
        }
        return wallpaper_list;
    }

    /**
     * Seeds the picker with the stored SetColor value for color_type. It then makes touches on the
     * picker or on the lightness slider apply the picker's selected color straight away.
     */
    private void setColorPickerView(Activity activity, RelativeLayout color_picker_wrapper) {
        final ColorPickerView colorPickerView = alert.getWindow().findViewById(R.id.color_picker_view);
        final View v_lightness_slider = alert.getWindow().findViewById(R.id.v_lightness_slider);
        int default_color;
        switch (color_type) {
            case TEXT:
                default_color = SetColor.text_color;
                break;
            case TEXT_BACKGROUND:
                default_color = SetColor.text_background_color;
                break;
            case BACKGROUND:
                default_color = SetColor.background_color;
                break;
            default:
                // Any type without its own case starts from the text background color.
                default_color = SetColor.text_background_color;
        }
        colorPickerView.setColor(default_color, false);
        colorPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int color = colorPickerView.getSelectedColor();
                color_picker_on_touch(activity, color);
                // Returning false leaves the touch for the picker to handle itself, so dragging
                // still moves its selection.
                return false;
            }
        });
        v_lightness_slider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int color = colorPickerView.getSelectedColor();
                color_picker_on_touch(activity, color);
                return false;
            }
        });
    }

    /**
     * Storing a color clears the matching file path, so the plain color replaces any chosen
     * wallpaper. Any type other than BACKGROUND, TEXT included, updates the text background.
     */
    private void color_picker_on_touch(Activity activity, int color) {
        switch (color_type) {
            case TEXT_BACKGROUND:
                SetColor.text_background_color = color;
                SetColor.text_background_file_path = "";
                break;
            case BACKGROUND:
                SetColor.background_color = color;
                SetColor.background_file_path = "";
                break;
            default:
                SetColor.text_background_color = color;
                SetColor.text_background_file_path = "";
                break;
        }
        // Applies the stored SetColor values to the activity after each change.
        SetColor.setColor(activity);
    }

    private void set_bottom_bar_default_tab() {
        final AnimatedBottomBar bottom_nav_bar = alert.getWindow().findViewById(R.id.bottom_bar);
        String text_background_file_path = "";
        String background_file_path = "";
        switch (color_type) {
            case TEXT:
                break;
            case TEXT_BACKGROUND:
                text_background_file_path = SetColor.text_background_file_path;
                break;
            case BACKGROUND:
                background_file_path = SetColor.background_file_path;
                break;
        }
        text_background_file_path = SetColor.text_background_file_path; // the text background path decides the default tab
        // The default is chosen only on the first show: an empty path picks COLOR, a path such as
        // "wallpaper/3_x.gif" picks GIF, and any other path picks IMAGE.
        if (selected_tab == null) {
            if (text_background_file_path.equals("")) {
                selected_tab = Bottom_bar_tab.COLOR;
            } else if (text_background_file_path.contains(".gif")) {
                selected_tab = Bottom_bar_tab.GIF;
            } else {
                selected_tab = Bottom_bar_tab.IMAGE;
            }
        }

        switch (selected_tab) {
            case COLOR:
                bottom_nav_bar.selectTab(bottom_nav_bar.getTabs().get(Bottom_bar_tab.COLOR.value), false);
                break;
            case GIF:
                bottom_nav_bar.selectTab(bottom_nav_bar.getTabs().get(Bottom_bar_tab.GIF.value), false);
                break;
            case IMAGE:
            // COIN and CLOSE fall through here, so either one makes the bar select the IMAGE tab.
            default:
                bottom_nav_bar.selectTab(bottom_nav_bar.getTabs().get(Bottom_bar_tab.IMAGE.value), false);
                break;
        }

        // Forces a redraw of the dialog once the tab is set.
        update_alert();
    }

    public enum Bottom_bar_tab {
        CLOSE(0),
        COLOR(1),
        IMAGE(2),
        GIF(3),
        COIN(4);

        /**
         * The tab's position in the bottom bar, used with getTabs().get(...). It equals each
         * constant's ordinal, which onTabSelected relies on when it indexes values().
         */
        private final int value;

        Bottom_bar_tab(final int newValue) {
            value = newValue;
        }
    }
}
