/*
 * Builds and shows the saved-messages dialog and keeps its list in the "myPrefsFile" preferences.
 * The constructor inflates the title, body and Add/Cancel buttons, shows the dialog and loads the
 * list through getMsgArrayList. It then hands that list to a MsgAdapter in a two-column grid and
 * calls refreshRecycler to choose between the grid and the empty-state text. Add runs addNewMsg,
 * which appends the current editor text with the current SetColor styling, while MsgAdapter
 * removes items from the same list. Both persist through saveMsg.
 */
package com.brarovel.upsidedowntextapp.RecycleViewStuff;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.brarovel.upsidedowntextapp.R;
import com.brarovel.upsidedowntextapp.SetColor;

import java.util.ArrayList;

public class MsgMain {
    /**
     * Shared with the adapter by reference, so it must stay the same object once the adapter
     * exists; additions in addNewMsg reach the grid through notifyDataSetChanged.
     */
    ArrayList<MsgItem> msgArrayList;
    private static final String pref_msg_string = "msg_arraylist";
    /**
     * Separates whole items in the stored string, apart from the separator MsgItem uses between
     * fields.
     */
    private static final String SPLIT = "a1.#@N";
    private final Activity activity;
    private final AlertDialog alert;
    private final RecyclerView recyclerView;
    private final MsgAdapter adapter;

    public MsgMain (Activity activity) {
        this.activity = activity;
        final LayoutInflater inflater = activity.getLayoutInflater();
        View body = inflater.inflate(R.layout.dialog_body, null);

        int color = activity.getResources().getColor(R.color.messageColor);

        View dialog_button_layout_1 = body.findViewById(R.id.dialog_button_layout_1);
        View dialog_button_layout_2 = body.findViewById(R.id.dialog_button_layout_2);

        TextView dialog_button_textview_1 = dialog_button_layout_1.findViewById(R.id.dialog_button_textview);
        TextView dialog_button_textview_2 = dialog_button_layout_2.findViewById(R.id.dialog_button_textview);

        CardView dialog_button_cardview_border_1 = dialog_button_layout_1.findViewById(R.id.dialog_button_cardview_border);
        CardView dialog_button_cardview_border_2 = dialog_button_layout_2.findViewById(R.id.dialog_button_cardview_border);
        CardView dialog_button_cardview_1 = dialog_button_layout_1.findViewById(R.id.dialog_button_cardview);

        dialog_button_textview_1.setText(activity.getResources().getString(R.string.dialog_add));
        dialog_button_textview_2.setText(activity.getResources().getString(R.string.dialog_cancel));

        dialog_button_textview_1.setTextColor(Color.WHITE);
        dialog_button_textview_2.setTextColor(color);

        dialog_button_cardview_border_1.setCardBackgroundColor(color);
        dialog_button_cardview_border_2.setCardBackgroundColor(color);
        dialog_button_cardview_1.setCardBackgroundColor(color);

        dialog_button_layout_2.setVisibility(View.VISIBLE);

        RelativeLayout childrenRelativeLayout = body.findViewById(R.id.childrenRelativeLayout);
        childrenRelativeLayout.addView(inflater.inflate(R.layout.msg_recycleview, null));

        final View title = activity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        final ImageView titleIcon = title.findViewById(R.id.titleIcon);
        final TextView titleTextView = title.findViewById(R.id.titleTextView);
        final CardView dialog_title_cardview = title.findViewById(R.id.dialog_title_cardview);
        titleIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.message_title_icon));
        titleTextView.setText(activity.getResources().getString(R.string.message_title));
        dialog_title_cardview.setCardBackgroundColor(color);

        alert = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setCustomTitle(title)
                .setView(body)
                .create();

        // The window's default background is replaced with transparent, so only the inflated card
        // layouts are drawn.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Shown before refreshRecycler, which finds its views through alert.findViewById and needs
        // the dialog's content in place.
        alert.show();

        // Must run before the adapter is created, since the adapter keeps the list object assigned
        // here.
        getMsgArrayList();

        recyclerView = body.findViewById(R.id.msg_recycler_view);
        adapter = new MsgAdapter(activity, msgArrayList, alert);
        recyclerView.setLayoutManager(new GridLayoutManager(activity,2,RecyclerView.VERTICAL, false ));
        recyclerView.setAdapter(adapter);

        refreshRecycler(alert, msgArrayList);

        dialog_button_layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewMsg(view);
            }
        });

        dialog_button_layout_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        // Hides the keyboard; getCurrentFocus can be null when nothing has focus, and that
        // exception is swallowed.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // ignore
        }

        EditText editText = activity.findViewById(R.id.editText);
        editText.clearFocus();
    }

    /**
     * Loads msgArrayList, first converting an older "message_list" entry when the newer key is
     * absent. Each non-empty old text becomes an item with the current SetColor styling. The
     * result is saved under the new key only if at least one item came out, so with no items the
     * conversion is tried again on the next load. Once the new key exists, even holding "", the
     * old entry is ignored.
     */
    void getMsgArrayList(){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE);
        if (sharedPreferences.contains("message_list") && !sharedPreferences.contains(pref_msg_string)){
            String arrayListSettings = sharedPreferences.getString("message_list", "");
            // The limit of 300 caps the number of pieces; a longer list keeps everything past the
            // 299th separator in the last piece.
            String[] texts = arrayListSettings.split(SPLIT, 300);
            ArrayList<MsgItem> messages = new ArrayList<>();
            boolean has_messages = true;
            if (texts[0].equals("")) has_messages = false;
            if (has_messages) {
                for (String text : texts) {
                    if (text.length() != 0) {
                        messages.add(new MsgItem(text, SetColor.text_color, SetColor.background_color,
                                SetColor.text_background_color, SetColor.text_background_file_path,
                                SetColor.background_file_path));
                    }

                }
            }
            if (messages.size() > 0) {
                saveMsg(messages, activity);
            }
        }

        msgArrayList = new ArrayList<>();
        // Falls back to the default_saved_messages string resource when the key has never been
        // written. After saveMsg has stored an empty list the key exists, so the default is not
        // used.
        String msg_arraylist_string = activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE)
                .getString(pref_msg_string, activity.getResources().getString(R.string.default_saved_messages));

        // An empty string would split into one empty field and fail in MsgItem's parser for lack
        // of field 1, so it is treated as no messages.
        if (msg_arraylist_string.length() == 0) return;
        for (String arrayListSetting : msg_arraylist_string.split(SPLIT)) {
            msgArrayList.add(new MsgItem(arrayListSetting));
        }
    }

    /**
     * Takes the text from the saved "editText_text" preference, not from the EditText view,
     * falling back to the editText_text_default resource.
     */
    void addNewMsg(View view) {

        String editText_text = activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE)
                .getString("editText_text", activity.getResources().getString(R.string.editText_text_default));

        // An item counts as a duplicate only when the text, all three colors and both paths match;
        // in that case a Snackbar is shown and nothing is added.
        for (int i = 0; i < msgArrayList.size(); i++){
            if (msgArrayList.get(i).text.equals(editText_text) &&
                    msgArrayList.get(i).text_color == SetColor.text_color && msgArrayList.get(i).text_background_color == SetColor.text_background_color &&
                    msgArrayList.get(i).background_color == SetColor.background_color &&
                    msgArrayList.get(i).background_file_path.equals(SetColor.background_file_path) &&
                    msgArrayList.get(i).text_background_file_path.equals(SetColor.text_background_file_path)){
                Snackbar.make(view, activity.getResources().getString(R.string.message_error), Snackbar.LENGTH_SHORT)
                        .show();
                return;
            }
        }

        msgArrayList.add(new MsgItem(editText_text,
                SetColor.text_color, SetColor.background_color,
                SetColor.text_background_color, SetColor.text_background_file_path,
                SetColor.background_file_path));
        // The grid is then redrawn and scrolled to the new last item, the list is saved, and
        // refreshRecycler hides the empty-state text if this was the first item.
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(msgArrayList.size() - 1); // scroll to the bottom of the recycler view.
        MsgMain.saveMsg(msgArrayList, activity);
        refreshRecycler(alert, msgArrayList);
    }

    /**
     * Shows the grid when the list has items and the empty-state text otherwise. It finds both
     * views through the dialog, so it needs a dialog whose content is in place; MsgAdapter also
     * calls it after a deletion.
     */
    public static void refreshRecycler(AlertDialog alert, ArrayList<MsgItem> mValues) {
        RecyclerView recyclerView = alert.findViewById(R.id.msg_recycler_view);
        TextView noMsgTextView = alert.findViewById(R.id.noMsgTextView);
        if (mValues.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noMsgTextView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noMsgTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Items are joined with SPLIT only between them, so two items give first + SPLIT + second and
     * an empty list stores ""; apply writes asynchronously.
     */
    public static void saveMsg(ArrayList<MsgItem> mValues, Activity activity) {
        StringBuilder arrayListString = new StringBuilder();
        for (int i = 0; i < mValues.size(); i++) {
            if (arrayListString.length() != 0) {
                arrayListString.append(SPLIT);
            }
            arrayListString.append(mValues.get(i).toString());
        }
        SharedPreferences.Editor editor = activity.getSharedPreferences("myPrefsFile", MODE_PRIVATE).edit();
        editor.putString(pref_msg_string, arrayListString.toString());
        editor.apply();
    }
}
