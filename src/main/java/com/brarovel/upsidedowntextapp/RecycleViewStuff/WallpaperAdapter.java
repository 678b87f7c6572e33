/*
 * Shows wallpaper assets in a grid with a title, cost and lock icon, and either applies a
 * wallpaper or offers it for coins. setData draws each card through
 * MsgAdapter.setImageViewBackgroud and picks a black or white label color from the asset's average
 * color. Tapping a free or paid item stores its file in SetColor as the text background or the
 * background, depending on the colorType given to setColorType, then applies it and closes the
 * dialog. Tapping a locked item opens showBuyWallpaperAlert, whose button checks and deducts coins
 * through FirebaseHandler.
 */
package com.brarovel.upsidedowntextapp.RecycleViewStuff;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.brarovel.upsidedowntextapp.MainActivity;
import com.brarovel.upsidedowntextapp.FirebaseStuff.FirebaseHandler;
import com.brarovel.upsidedowntextapp.R;
import com.brarovel.upsidedowntextapp.SetColor;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {
    private Activity activity;
    private AlertDialog alert;
    private ArrayList<WallpaperItem> mValues;
    /**
     * Null until setColorType is called; with null, tapping a free item sets no path but still
     * calls SetColor.setColor and dismisses the dialog.
     */
    private MainActivity.Color_type colorType;

    public WallpaperAdapter(Activity activity, ArrayList<WallpaperItem> mValues, AlertDialog alert) {
        this.mValues = mValues;
        this.activity = activity;
        this.alert = alert;
    }

    public void setColorType(MainActivity.Color_type type) {
        this.colorType = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.wallpaper_recycleview_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(holder.itemView, mValues.get(position), position);
    }



    @Override
    public int getItemCount() {
        return mValues.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
        public void setData(View view, WallpaperItem item, int item_position) {
            TextView costTextView = view.findViewById(R.id.costTextView);
            TextView titleTextView = view.findViewById(R.id.titleTextView);
            ImageView wallpaperLockedImageView = view.findViewById(R.id.wallpaperLockedImageView);
            CardView wallpaperCardView = view.findViewById(R.id.wallpaperCardView);

            ImageView background = view.findViewById(R.id.textBackgroundImageView);
            // White is the fallback color, used only when item.file is empty.
            MsgAdapter.setImageViewBackgroud(background, item.file, Color.WHITE);

            // The lock icon is hidden for free or paid items and shown again for locked ones, as a
            // recycled view may still hide it from an earlier item.
            if (item.cost == 0 || item.is_paid) {
                wallpaperLockedImageView.setVisibility(View.GONE);
            } else {
                wallpaperLockedImageView.setVisibility(View.VISIBLE);
            }

            titleTextView.setText(item.title);
            // A cost of 0 reads "Free"; a cost of 50 reads "50 coins".
            if (item.cost == 0)
                costTextView.setText("Free");
            else
                costTextView.setText(Integer.toString(item.cost) + " coins");

            // The label color is BlackOrWhite of the asset's average color. Color.TRANSPARENT
            // marks an asset that failed to decode, and then the label colors and the click
            // listener below are skipped for this card.
            int color = getTextColorOfDrawable(item.file);
            if (color == Color.TRANSPARENT) return; // error in background.

            titleTextView.setTextColor(color);
            costTextView.setTextColor(color);
            wallpaperLockedImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            wallpaperCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Free or already paid items are applied at once; any other item goes to the
                    // purchase dialog with its file and cost.
                    if (item.is_paid || item.cost == 0) {
                        if (colorType == MainActivity.Color_type.TEXT_BACKGROUND)
                            SetColor.text_background_file_path = item.file;
                        else if (colorType == MainActivity.Color_type.BACKGROUND)
                            SetColor.background_file_path = item.file;
                        SetColor.setColor(activity);
                        alert.dismiss();
                    } else {
                        showBuyWallpaperAlert(activity, item.file, item.cost);
                    }
                }
            });

        }
    }

    /**
     * Decodes the asset through MsgAdapter.get_drawable; a null drawable maps to
     * Color.TRANSPARENT, which setData treats as failure.
     */
    private int getTextColorOfDrawable(String path) {
        Drawable d = MsgAdapter.get_drawable(activity, path);
        if (d == null) return Color.TRANSPARENT;
        int drawable_average_color = SetColor.get_drawable_average_color(d);
        return SetColor.BlackOrWhite(drawable_average_color);
    }


    /**
     * Builds a one-off preview dialog from the message card layout. A sample MsgItem uses the
     * wallpaper as the text background, with a label color from getTextColorOfDrawable, a black
     * card background and no page background, and the delete icon is hidden.
     */
    private void showBuyWallpaperAlert(Activity activity, String file_path, int coin_cost){
        View titleView = activity.getLayoutInflater().inflate(R.layout.dialog_title_with_cross, null);

        final View body = activity.getLayoutInflater().inflate(R.layout.msg_recycleview_list, null);
        CardView cardViewUpsideDownText = body.findViewById(R.id.cardViewUpsideDownText);
        CardView miniMsgCardView = body.findViewById(R.id.miniMsgCardView);
        cardViewUpsideDownText.setCardBackgroundColor(Color.TRANSPARENT);
        miniMsgCardView.setRadius(0);
        MsgAdapter.createMiniCardView(activity, body, new MsgItem("Sample text",
                getTextColorOfDrawable(file_path), Color.BLACK, Color.TRANSPARENT, file_path, ""));

        ImageView miniDeleteButton = body.findViewById(R.id.miniDeleteButton);
        miniDeleteButton.setVisibility(View.GONE);

        // 20 dp converted to pixels for the current density (60 px at a density of 3), used for
        // the left, right and bottom margins.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.bottomMargin = margin;
        body.setLayoutParams(layoutParams);
        relativeLayout.addView(body);

        final AlertDialog wallpaper_alert = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setView(relativeLayout)
                .setCustomTitle(titleView)
                .create();
        wallpaper_alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleView.findViewById(R.id.closeRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallpaper_alert.dismiss();
            }
        });

        // A cost of 50 labels the button "50 Coins".
        final String cost_string = String.valueOf(coin_cost) + " Coins";

        // show a buy alert. if the user does not have enough money, then ask them to purchase coins.
        // add the wallpaper to the purchased wallpapers list.
        View buttonLayout = body.findViewById(R.id.buy_wallpaper_btn);
        CardView buttonCardView = buttonLayout.findViewById(R.id.dialog_button_cardview);
        TextView buttonTextView = buttonLayout.findViewById(R.id.dialog_button_textview);
        CardView buttonCardViewBorder = buttonLayout.findViewById(R.id.dialog_button_cardview_border);
        buttonLayout.setVisibility(View.VISIBLE);
        buttonTextView.setText(cost_string);
        buttonTextView.setTextColor(Color.BLACK);
        buttonCardView.setCardBackgroundColor(0xFFFFE338);
        buttonCardViewBorder.setCardBackgroundColor(0xFFFFE338);
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The balance is read when the button is tapped. When it covers the cost, the cost
                // is deducted as a negative delta and the file is recorded as purchased. Then
                // wallpaperMain refreshes its coin count and content before the toast, while the
                // outer wallpaper dialog stays open.
                int coin_owned = FirebaseHandler.get_coin(activity);
                if (coin_owned < coin_cost) {
                    Toast.makeText(activity, "Please purchase more coins to unlock this wallpaper.", Toast.LENGTH_SHORT).show();
                } else {
                    FirebaseHandler.update_coin(activity, -coin_cost);
                    FirebaseHandler.update_purchased_wallpaper(activity, file_path);
                    wallpaper_alert.dismiss();
                    MainActivity.wallpaperMain.update_alert_coins(activity);
                    MainActivity.wallpaperMain.update_alert_content(activity);
                    Toast.makeText(activity, "Wallpaper purchased! Enjoy!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        wallpaper_alert.show();
    }
}
