/*
 * Shows saved message presets as mini cards in the messages dialog and lets each card be applied
 * or deleted. onBindViewHolder hands each MsgItem to ViewHolder.setData, which draws it through
 * the static createMiniCardView and then attaches two listeners. Tapping the card copies the
 * item's text and styling into the main editor and the static SetColor fields, then closes the
 * dialog. The delete icon removes the item, saves the list through MsgMain.saveMsg and lets
 * MsgMain.refreshRecycler show the empty-state text once nothing is left. The list is the same
 * object MsgMain holds, and the static helpers are also called from WallpaperAdapter.
 */
package com.brarovel.upsidedowntextapp.RecycleViewStuff;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brarovel.upsidedowntextapp.MainActivity;
import com.brarovel.upsidedowntextapp.R;
import com.brarovel.upsidedowntextapp.SetColor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {
    /**
     * Held by reference: MsgMain adds to this same list, and every change here must be followed by
     * a notify call because the adapter reads size and items straight from it.
     */
    private ArrayList<MsgItem> mValues;
    private Activity activity;
    /**
     * The dialog hosting the grid; a card tap dismisses it, and MsgMain.refreshRecycler looks up
     * the grid and empty-state views through it.
     */
    private AlertDialog alert;

    public MsgAdapter(Activity activity, ArrayList<MsgItem> items, AlertDialog alert){
        this.mValues = items;
        this.activity = activity;
        this.alert = alert;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.msg_recycleview_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MsgAdapter.ViewHolder holder, int position) {
        holder.setData(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Fills a card layout from an item, both for list rows and for the wallpaper purchase preview.
     * The text_position preference picks the gravity: "1" is left, "2" is center (also the default
     * when unset) and "3" is right; any other value keeps the layout's gravity.
     */
    public static void createMiniCardView(Activity activity, View view, MsgItem item){
        TextView miniTextView = view.findViewById(R.id.miniTextViewAutoSize);

        ImageView miniTextBackgroundImageView = view.findViewById(R.id.miniTextViewAutoSizeBackground);

        CardView miniCardViewBackground = view.findViewById(R.id.miniCardViewBackground);
        CardView miniMsgCardView = view.findViewById(R.id.miniMsgCardView);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        String text_position = sharedPrefs.getString("text_position", "2");
        switch (text_position) {
            case "1":
                miniTextView.setGravity(Gravity.LEFT);
                break;
            case "2":
                miniTextView.setGravity(Gravity.CENTER);
                break;
            case "3":
                miniTextView.setGravity(Gravity.RIGHT);
                break;
            default:
                break;
        }

        // An empty background path means a solid color; otherwise the asset is decoded as the card
        // background. If the asset can't be opened the method returns here, so the text, text
        // background and colors below are not applied to that card.
        if (item.background_file_path.equals("")){
            miniCardViewBackground.setCardBackgroundColor(item.background_color);
        }else{
            try (InputStream stream = activity.getAssets().open(item.background_file_path)) {
                miniCardViewBackground.setBackground(Drawable.createFromStream(stream, null));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        MainActivity.insertText(activity, item.text, miniTextView, true);

        setImageViewBackgroud(miniTextBackgroundImageView, item.text_background_file_path, item.text_background_color);

        miniTextView.setTextColor(item.text_color);
        // The outer card follows the global SetColor.background_color passed through BlackOrWhite,
        // not this item's colors.
        miniMsgCardView.setCardBackgroundColor(SetColor.BlackOrWhite(SetColor.background_color));
    }


    public static Drawable setImageViewBackgroud(ImageView textBackgroundImageView, String text_background_file_path,
                                         int text_background_color) {
        Drawable background;
        if (text_background_file_path.equals("")) {
            Glide.with(textBackgroundImageView.getContext())
                    .clear(textBackgroundImageView);
            textBackgroundImageView.setBackground(null);
            textBackgroundImageView.setBackgroundColor(text_background_color);
            background = null;
        } else if (text_background_file_path.contains(".gif")) {
            textBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            textBackgroundImageView.setBackgroundColor(Color.TRANSPARENT);
            textBackgroundImageView.setBackground(null);
            String gifUrl = "file:///android_asset/" + text_background_file_path;
            Glide.with(textBackgroundImageView.getContext())
                    .load(Uri.parse(gifUrl))
                    .into(textBackgroundImageView);
            background = get_drawable(textBackgroundImageView.getContext(), text_background_file_path);
        } else {
            Glide.with(textBackgroundImageView.getContext())
                    .clear(textBackgroundImageView);
            background = get_drawable(textBackgroundImageView.getContext(), text_background_file_path);
            textBackgroundImageView.setBackground(background);
        }

        return background;
    }

    /**
     * Opens and decodes an asset path, closing the stream either way. Returns null after printing
     * the stack trace when the asset can't be opened, which WallpaperAdapter treats as a failed
     * decode.
     */
    static Drawable get_drawable(Context context, String text_background_file_path) {
        try (InputStream stream = context.getAssets().open(text_background_file_path)) {
            return Drawable.createFromStream(stream, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private final View view;
        public ViewHolder(View view){
            super(view);
            this.view = view;
        }

        public void setData(MsgItem item){
            createMiniCardView(activity, view, item);

            CardView cardView = view.findViewById(R.id.miniCardViewBackground);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText editText = activity.findViewById(R.id.editText);
                    editText.setText(item.text);
                    // The item's styling is written into the static SetColor fields first, so that
                    // SetColor.setColor(activity) runs with them in place.
                    SetColor.text_color = item.text_color;
                    SetColor.text_background_color = item.text_background_color;
                    SetColor.background_color = item.background_color;
                    SetColor.text_background_file_path = item.text_background_file_path;
                    SetColor.background_file_path = item.background_file_path;
                    SetColor.setColor(activity);
                    alert.dismiss();
                }
            });

            ImageView miniDeleteButton = view.findViewById(R.id.miniDeleteButton);
            // Tinted from the item's text background color through BlackOrWhite, so the icon's
            // color follows the card it sits on.
            miniDeleteButton.setColorFilter(SetColor.BlackOrWhite(item.text_background_color), PorterDuff.Mode.SRC_ATOP);
            miniDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card's current position, not the one seen at bind time; a card that is
                    // already being removed has none.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    mValues.remove(position);
                    notifyItemRemoved(position);
                    // Removing shifts later items up by one, and the range change makes them
                    // rebind. The shortened list is then saved and, once it is empty, the grid is
                    // swapped for the empty-state text.
                    notifyItemRangeChanged(position, getItemCount());
                    MsgMain.saveMsg(mValues, activity);
                    if (mValues.size() == 0){
                        MsgMain.refreshRecycler(alert, mValues);
                    }
                }
            });

        }
    }
}
