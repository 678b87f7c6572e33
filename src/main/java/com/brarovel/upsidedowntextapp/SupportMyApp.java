/*
 * Decides when to show a dialog inviting the user to open the wallpaper screen, using an expiry
 * date kept as text in the myPrefsFile preferences. show_support_my_app_dialog returns at once
 * unless is_expired finds the date reached. Either button pushes the date about a hundred years
 * ahead, while cancelling sets it two to three weeks out. get_expiry_date and save_expire_date
 * share one pattern and Locale.ENGLISH so the stored text parses back.
 */
package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.brarovel.upsidedowntextapp.RecycleViewStuff.WallpaperMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SupportMyApp {
    SharedPreferences setting;
    final String settingText = "rateMyAppExpiryDate";
    // The one pattern the date is both stored and read back with.
    final String datePattern = "EEE MMM dd HH:mm:ss zzz yyyy";
    SupportMyApp(Activity activity){
        setting = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
    }
    public void show_support_my_app_dialog(final Activity activity){
        if(!is_expired())
            return;

        Resources res = activity.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(res.getString(R.string.dialog_wallpaper_title))
                .setMessage(res.getString(R.string.dialog_wallpaper_msg))
                .setPositiveButton(res.getString(R.string.dialog_take_me_there), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Either button retires the prompt. The positive one then replaces
                        // MainActivity.wallpaperMain with a new instance opened on the image tab.
                        save_expire_date(true);
                        MainActivity.wallpaperMain = new WallpaperMain(activity);
                        MainActivity.wallpaperMain.selected_tab = WallpaperMain.Bottom_bar_tab.IMAGE;
                        MainActivity.wallpaperMain.load_alert();
                        MainActivity.wallpaperMain.show_alert(activity, MainActivity.Color_type.TEXT_BACKGROUND);
                    }
                });
        builder.setNegativeButton(res.getString(R.string.dialog_no_thanks), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id) {
                save_expire_date(true);

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A back press or a tap outside only postpones the prompt by the short delay.
                save_expire_date(false);
            }
        });
        builder.create().show();
    }
    private void save_expire_date(boolean isMax) {
        SharedPreferences.Editor editor = setting.edit();
        Date expiryDate;
        if(isMax)
            expiryDate = new Date(System.currentTimeMillis() + (365L * 100 * 24L * 60 * 60 * 1000));
        else {
            Calendar calendar = java.util.Calendar.getInstance();
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this gives 7 on a Sunday and 1
            // on a Saturday. Adding 14 yields 15 to 21 days, for example 18 from a Wednesday (4).
            // The current time of day is carried over.
            int daysUntilNextSunday = (8 - dayOfWeek);
            int daysToAdd = daysUntilNextSunday + 14;

            expiryDate = new Date(System.currentTimeMillis() + (daysToAdd * 24L * 60 * 60 * 1000));
        }
        // English keeps the day names, month names and zone text fixed whatever the device
        // language, matching the parser in get_expiry_date.
        editor.putString(settingText, new SimpleDateFormat(datePattern, Locale.ENGLISH).format(expiryDate));
        editor.apply();
    }
    private boolean is_expired(){
        Date expiryDate = get_expiry_date();
        // On the first check there is no date yet, and an unreadable one counts as none. It is
        // seeded with the short delay, so the first prompt waits about two to three weeks.
        if(expiryDate == null){
            save_expire_date(false);
            expiryDate = get_expiry_date();
        }
        Date currentDate = new Date(System.currentTimeMillis());

        long timeDifference = expiryDate.getTime() - currentDate.getTime();
        // DAYS.convert truncates toward zero, so anything under a full day remaining, such as 23
        // hours, counts as 0 and the prompt shows.
        long daysRemaining = TimeUnit.DAYS.convert(timeDifference, TimeUnit.MILLISECONDS);
        return daysRemaining <= 0;
    }
    private Date get_expiry_date(){
        try {
            String expire_date_string = setting.getString(settingText, "");
            DateFormat format = new SimpleDateFormat(datePattern, Locale.ENGLISH);
            Date expiryDate = format.parse(expire_date_string);
            return expiryDate;
        } catch (ParseException e) {
            // A parse failure returns null, and is_expired then stores a new date.
            return null;
        }
    }
}
