/*
 * Holds one saved message preset (its text, three colors and two asset paths) and converts it to
 * and from a single string. toString joins the fields with SPLIT in a fixed order, and the String
 * constructor splits them back in that same order. MsgMain stores many such strings joined by its
 * own separator.
 */
package com.brarovel.upsidedowntextapp.RecycleViewStuff;

public class MsgItem {
    private static final String SPLIT = "@M5gItemSp1it!@";
    public String text;
    public int text_color;
    public int background_color;
    public int text_background_color;
    public String text_background_file_path = "";
    public String background_file_path = "";

    public MsgItem(String input){
        // Fields 0 to 3 must be present and numeric, or the exception reaches the caller. If
        // either path field is missing, both paths fall back to "".
        String[] settings = input.split(SPLIT);
        this.text = settings[0];
        this.text_color = Integer.parseInt(settings[1]);
        this.background_color = Integer.parseInt(settings[2]);
        this.text_background_color = Integer.parseInt(settings[3]);
        try{
            this.text_background_file_path = settings[4].equals("_") ? "" : settings[4];
            this.background_file_path = settings[5].equals("_") ? "" : settings[5];
        }catch (Exception e){
            this.text_background_file_path = "";
            this.background_file_path = "";
        }
    }

    public MsgItem(String text, int text_color, int background_color, int text_background_color, String text_background_file_path,
                   String background_file_path){
        this.text = text;
        this.text_color = text_color;
        this.background_color = background_color;
        this.text_background_color = text_background_color;
        this.text_background_file_path = text_background_file_path;
        this.background_file_path = background_file_path;
    }

    @Override
    public String toString() {
        // Empty paths are written as "_" because split drops trailing empty fields; this way every
        // string carries six fields.
        return text + SPLIT +
                text_color + SPLIT +
                background_color + SPLIT +
                text_background_color + SPLIT +
                (text_background_file_path.equals("") ? "_" : text_background_file_path) + SPLIT +
                (background_file_path.equals("") ? "_" : background_file_path);
    }


}
