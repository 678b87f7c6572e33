/*
 * Stores a coin balance and the bought wallpaper names as one comma-separated string in the
 * "myPrefsFile" preferences, laid out as session id, then coins, then wallpapers. Every method
 * reads that string through get_purchased_string_arraylist, which adds "wallpaper/" in front of
 * each wallpaper entry. Updates write the changed list back through update_purchased_string, which
 * strips that prefix again.
 */
package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class PurchasePref {
    private static final String PREF_PURCHASE_STRING = "PREF_PURCHASE";
    /**
     * split drops the trailing empty entry, so this default parses to just session -1 and zero
     * coins, with no wallpapers.
     */
    private static final String DEFAULT_PURCHASE_STRING = "-1,0,";
    private static final String PURCHASE_STRING_DELIMITER = ",";
    private static final int SESSION_ID_POS = 0;
    private static final int COIN_POS = 1;
    public static int get_coin(Activity activity)
    {
        return Integer.parseInt(get_purchased_string_arraylist(activity).get(COIN_POS));
    }
    public static ArrayList<String> get_purchased_wallpaper (Activity activity)
    {
        ArrayList<String> arrayList = get_purchased_string_arraylist(activity);
        // The coin is removed first because removing index 0 first would shift the coin to index
        // 0, and the second remove would then drop the first wallpaper instead.
        arrayList.remove(COIN_POS);
        arrayList.remove(SESSION_ID_POS);
        return arrayList;
    }
    public static void update_coin( Activity activity, int coin_changes)
    {
        ArrayList<String> arrayList = get_purchased_string_arraylist(activity);
        // Example: a stored "-1,3,a.png" with a change of 2 is saved as "-1,5,a.png"; a negative
        // change subtracts.
        arrayList.set(COIN_POS, String.valueOf(Integer.parseInt(arrayList.get(COIN_POS)) +  coin_changes));

        update_purchased_string(activity, arrayList);
    }
    public static void update_purchased_wallpaper (Activity activity, String wallpaper)
    {
        ArrayList<String> arrayList = get_purchased_string_arraylist(activity);
        arrayList.add(wallpaper);

        update_purchased_string(activity, arrayList);
    }
    private static ArrayList<String> get_purchased_string_arraylist(Activity activity)
    {
        SharedPreferences prefs = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        String purchase_string = prefs.getString(PREF_PURCHASE_STRING, DEFAULT_PURCHASE_STRING);

        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(purchase_string.split(PURCHASE_STRING_DELIMITER)));
        // If either leading field is not numeric, "-1" is inserted as the session id, which shifts
        // the old first field into the coin slot.
        if (!isNumeric(arrayList.get(SESSION_ID_POS)) || !isNumeric(arrayList.get(COIN_POS)))
            arrayList.add(SESSION_ID_POS, "-1");
        for (int i = COIN_POS + 1; i < arrayList.size(); i++)
            arrayList.set(i, "wallpaper/" + arrayList.get(i));

        return arrayList;
    }
    private static void update_purchased_string(Activity activity, ArrayList<String> arrayList)
    {
        for (int i = 0; i < arrayList.size(); i++)
            arrayList.set(i, arrayList.get(i).replace("wallpaper/", ""));

        String purchase_string = String.join(PURCHASE_STRING_DELIMITER,arrayList);
        SharedPreferences.Editor editor = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE).edit();
        editor.putString(PREF_PURCHASE_STRING, purchase_string);
        editor.apply();
    }
    private static boolean isNumeric(String strNum) {
        boolean ret = true;
        try {

            Double.parseDouble(strNum);

        } catch (NumberFormatException e) {

            ret = false;

        }
        return ret;
    }
}
