/*
 * Keeps the signed-in user's purchase record, a session ID, a coin count and owned wallpaper
 * names, as one comma-joined string mirrored between SharedPreferences and a Realtime Database
 * node named by the user's UID. Reads parse the local copy into a list: the session ID is at index
 * 0, the coins at index 1, and the wallpapers follow with a "wallpaper/" prefix. Every update
 * edits that list, strips the prefixes, writes the local copy and then the server, and refreshes
 * the wallpaper dialog. Signing in sets identifier and registers one database listener that copies
 * each server value locally and then validates the session; sign-out removes it and resets the
 * local record.
 */
package com.brarovel.upsidedowntextapp.FirebaseStuff;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brarovel.upsidedowntextapp.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class FirebaseHandler {

    /**
     * Request code under which the sign-in intent is started, so its result can be told apart in
     * the activity's result callback.
     */
    public static int REQ_SIGN_IN = 1063;
    public static final String FAILED_TO_SIGN_IN = "FAILED_TO_SIGN_IN";

    /**
     * UID of the signed-in user, used as the database path; holds FAILED_TO_SIGN_IN after a failed
     * sign-in.
     */
    public static String identifier;

    private static final String PREF_PURCHASE_STRING = "PREF_PURCHASE";
    private static final String PURCHASE_STRING_DELIMITER = ",";
    /**
     * Resolves to "-1,0,": no session ID yet and zero coins.
     */
    private static final String DEFAULT_PURCHASE_STRING = "-1"+PURCHASE_STRING_DELIMITER+"0"+PURCHASE_STRING_DELIMITER;

    private static final int SESSION_ID_POS = 0;
    private static final int COIN_POS = 1;

    /**
     * Non-null while the server listener is registered; restorePurchase checks it to avoid
     * registering twice, and signout removes it.
     */
    private static ValueEventListener eventListener;


    // FIREBASE
    public static boolean is_sign_in_firebase_successful(Activity activity) {

        // Returns whether a Firebase user is already signed in; when one is, the UID is stored and
        // the purchase listener started as a side effect.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if(Objects.equals(user, null)) return false;
        identifier = user.getUid();
        restorePurchase(activity);
        return true;
    }

    public static void signout(Activity activity) {
        // The listener is removed while identifier still names the user's node, before the
        // sign-out below.
        if(!Objects.equals(eventListener, null)){
            FirebaseDatabase.getInstance().getReference(FirebaseHandler.identifier).removeEventListener(eventListener);
            eventListener = null;
        }
        Session_ID_handler.clear_local_session_ID(activity);
        FirebaseAuth.getInstance().signOut();
        update_purchased_string_local(activity, DEFAULT_PURCHASE_STRING); // Reset the local copy of wallpapers and coins
        update_wallpaper_alert(activity);
        FirebaseHandler.showToast(activity, "Sign out successfully!");
    }

    public static void update_purchased_wallpaper(Activity activity, String wallpaperName){
        ArrayList<String> purchased_string  = get_purchased_string_arraylist(activity);
        purchased_string.add(wallpaperName);
        update_purchased_string(activity, purchased_string);
    }

    public static void update_coin(Activity activity, int coinChange){
        ArrayList<String> purchased_string  = get_purchased_string_arraylist(activity);

        // Adds the signed change to the stored count: 10 coins with coinChange -3 stores "7".
        String newCoin = String.valueOf(Integer.parseInt(purchased_string.get(COIN_POS))+coinChange);
        purchased_string.set(COIN_POS, newCoin);
        update_purchased_string(activity, purchased_string);
    }

    public static ArrayList<String> get_purchased_wallpaper(Activity activity){
        ArrayList<String> result = get_purchased_string_arraylist(activity);
        // Index 1 is removed before index 0; the reverse order would shift the coins to index 0
        // and then drop the first wallpaper instead.
        result.remove(COIN_POS); // stores number of coins user have
        result.remove(SESSION_ID_POS); // stores session_ID of this user
        return result;
    }

    public static int get_coin(Activity activity){
        return Integer.parseInt(get_purchased_string_arraylist(activity).get(COIN_POS));
    }
    public static int get_session_ID(Activity activity){
        return Integer.parseInt(get_purchased_string_arraylist(activity).get(SESSION_ID_POS));
    }

    public static void update_session_ID(Activity activity, int session_ID){
        ArrayList<String> purchased_string  = get_purchased_string_arraylist(activity);
        purchased_string.set(SESSION_ID_POS, String.valueOf(session_ID));
        update_purchased_string(activity, purchased_string);
    }

    /**
     * Counts a string as numeric when Double.parseDouble accepts it.
     */
    private static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch(NumberFormatException e){
            return false;
        }
    }

    private static ArrayList<String> get_purchased_string_arraylist(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        String purchaseStatusString = sharedPreferences.getString(PREF_PURCHASE_STRING, DEFAULT_PURCHASE_STRING);

        // split drops trailing empty strings, so the default "-1,0," parses to ["-1", "0"].
        ArrayList<String> purchased = new ArrayList<>(Arrays.asList(purchaseStatusString.split(PURCHASE_STRING_DELIMITER)));

        // A record whose first two entries are not both numbers gets "-1" inserted in front: "5,a"
        // becomes ["-1", "5", "a"], read as no session ID, 5 coins and one wallpaper.
        if(!isNumeric(purchased.get(SESSION_ID_POS)) || !isNumeric(purchased.get(COIN_POS))){
            // Invalid format, add a new session_ID
            purchased.add(SESSION_ID_POS, "-1"); // -1 represent no sessionID yet
        }

        // Entries from index 2 on are wallpaper names; the prefix is added on read and removed
        // again by update_purchased_string.
        for(int i=2; i<purchased.size(); i++) purchased.set(i, "wallpaper/"+purchased.get(i));

        return purchased;
    }

    private static void update_purchased_string(Activity activity, ArrayList<String> purchased){
        // Strip the "wallpaper/" prefix before storing
        for(int i=0; i<purchased.size(); i++) purchased.set(i, purchased.get(i).replace("wallpaper/", ""));
        // Joins in list order, so the session ID stays first and the coins second.
        String purchased_string = String.join(PURCHASE_STRING_DELIMITER, purchased);
        // The local copy is written first, as the server update refreshes the dialog from it.
        update_purchased_string_local(activity, purchased_string);
        update_purchased_string_server(activity, purchased_string);
    }

    private static void update_purchased_string_server(Activity activity, String purchased_string){
        // Overwrites the whole string at the UID node; the registered listener then receives this
        // value back.
        FirebaseDatabase.getInstance().getReference(FirebaseHandler.identifier).setValue(purchased_string);
        update_wallpaper_alert(activity);
    }
    private static void update_purchased_string_local(Activity activity, String purchased_string){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_PURCHASE_STRING, purchased_string);
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // read already sees the new string.
        editor.apply();
    }

    public static void handleFirebaseOnComplete(Activity activity, FirebaseAuth mAuth, @NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // The UID is set before restorePurchase, which attaches its listener at that path.
            identifier = mAuth.getCurrentUser().getUid();
            restorePurchase(activity);
            update_wallpaper_alert(activity);
            FirebaseHandler.showToast(activity, "Sign in successful!");
        } else {
            // Marks the failure with the sentinel in place of a UID.
            identifier = FAILED_TO_SIGN_IN;
        }
    }

    private static void restorePurchase(Activity activity) {
        // Only one listener is kept; calls made while it is registered do nothing.
        if(!Objects.equals(eventListener, null)) return;

        eventListener = FirebaseDatabase.getInstance().getReference(identifier)
            .addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing node yields null, which leaves the local record unchanged.
                    String purchases = dataSnapshot.getValue(String.class);
                    if (!Objects.equals(purchases, null)) {
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(PREF_PURCHASE_STRING, purchases);
                        editor.apply();
                        update_wallpaper_alert(activity);
                    }

                    // Session validation runs on every server change, whether or not a value
                    // arrived, and reads the session ID just stored locally.
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    Session_ID_handler.validate_session(activity, user.getEmail());
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    FirebaseHandler.showToast(activity, "Failed to restore purchase");
                }
            });
    }

    public static void showToast(Activity activity, String msg){
        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static void update_wallpaper_alert(Activity activity){
        // The dialog is refreshed only while MainActivity holds one.
        if(Objects.nonNull(MainActivity.wallpaperMain)){
            MainActivity.wallpaperMain.update_alert_coins(activity);
            MainActivity.wallpaperMain.update_alert_content(activity);
        }
    }
}
