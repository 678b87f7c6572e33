/*
 * Shows a list dialog of the font file names held in the fragment's arguments, each row drawn in
 * its own typeface loaded from assets/fonts. A tap passes only the row's position to
 * MainActivity.setFont.
 */
package com.brarovel.upsidedowntextapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists the font files of assets/fonts, each name in its own typeface; a pick sets the font through
 * MainActivity.setFont.
 */
public class FontDialog extends DialogFragment {
    private static final String FONT_NAMES = "fontNames";

    /**
     * The names travel in the argument bundle rather than a field, because the framework keeps the
     * arguments when it recreates the fragment.
     */
    public static FontDialog newInstance(String[] fontNames) {
        FontDialog fontDialog = new FontDialog();
        Bundle args = new Bundle();
        args.putStringArray(FONT_NAMES, fontNames);
        fontDialog.setArguments(args);
        return fontDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] fontNames = getArguments().getStringArray(FONT_NAMES);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, fontNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The adapter's simple_list_item_1 row is a TextView, so the cast holds; only its
                // text and typeface are changed here.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                String fontName = fontNames[position];
                // The file name without its extension, shown in the font itself.
                textView.setText(fontName.contains(".") ? fontName.substring(0, fontName.lastIndexOf('.')) : fontName);
                // A typeface is created from the asset each time a row is bound, recycled rows
                // included.
                textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
                return textView;
            }
        };
        // A plain adapter list closes the dialog after a tap, so no dismiss call is needed.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Font")
                .setAdapter(adapter, (dialog, position) -> MainActivity.setFont(position, getActivity()))
                .create();
    }
}
