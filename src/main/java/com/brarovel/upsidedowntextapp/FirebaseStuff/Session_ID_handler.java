/*
 * Enforces one active session per account by comparing a random 8-digit session ID kept in local
 * SharedPreferences with the one stored first in the server purchase record. validate_session runs
 * after each server change. When the server or this device has no ID, it creates a new ID and
 * writes it both locally and to the server. When the two differ, it shows a conflict dialog and
 * signs out. previous_server_id remembers the server ID this device replaced, so a late notice of
 * that old value is not taken as another login.
 */
package com.brarovel.upsidedowntextapp.FirebaseStuff;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.util.Random;

class Session_ID_handler {

    private static final String PREF_SESSION_ID = "PREF_SESSION_ID";
    private static final int NOT_SIGN_IN = -1;
    /**
     * Equal to NOT_SIGN_IN; the server check in validate_session comes first, so -1 on the server
     * starts a new session before the local value is looked at.
     */
    private static final int FIRST_SIGN_IN = -1;
    private static int previous_server_id = NOT_SIGN_IN; //any negative value is OK
    private static boolean is_stop_validation = false;
    private static boolean is_alert_shown = false;

    public static void validate_session(Activity activity, String email) {
        if (is_stop_validation) return;

        int local_session_ID = get_local_session_ID(activity);
        int server_session_ID = FirebaseHandler.get_session_ID(activity);

        if (server_session_ID == FIRST_SIGN_IN) {
            // User just signed in, server should have a new session_ID (that is not set in the local storage)
            create_new_session_ID(activity);
        } else if (local_session_ID == NOT_SIGN_IN) {
            // No local session_ID yet: remember the server's one and take over with a new session_ID
            previous_server_id = server_session_ID;
            create_new_session_ID(activity);
        } else if (server_session_ID != local_session_ID) {
            // Other session_ID is set, kick out current user!
            if (previous_server_id == server_session_ID) {
                // Server still holds the session_ID this device replaced, ignore it
                return;
            }
            // Example: device A holds 12345678 when device B takes over and writes 87654321. A
            // then sees 87654321, which matches neither its local ID nor its previous_server_id,
            // so A warns and signs out, while B ignores a delayed 12345678.
            show_session_ID_conflict_alert(activity, email);
            FirebaseHandler.signout(activity);
        }
    }

    private static void show_session_ID_conflict_alert(Activity activity, String email) {
        // Keeps repeated conflicts from stacking dialogs; the flag resets when the dialog is
        // dismissed or cancelled.
        if (is_alert_shown) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle("Multiple login detected!")
                .setMessage("Your account (" + email + ") is active on another device. " +
                        "For security reasons, we will terminate this session.")
                .setNegativeButton("Dismiss", (dialogInterface, i) -> is_alert_shown = false)
                .setOnCancelListener(dialogInterface -> is_alert_shown = false);

        // Show an alert
        AlertDialog alert = builder.create();
        alert.show();
        is_alert_shown = true;
    }

    private static int get_local_session_ID(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(PREF_SESSION_ID, NOT_SIGN_IN);
    }


    private static void create_new_session_ID(Activity activity) {
        // nextInt(89999999) gives 0 to 89999998, so IDs range from 10000000 to 99999998.
        int new_session_ID = new Random().nextInt(89999999) + 10000000; // 8-digit random number
        set_device_session_ID(activity, new_session_ID);
        // The ID is stored locally first, then placed in the purchase record, which also writes it
        // to the server and triggers another validation that finds both IDs equal.
        FirebaseHandler.update_session_ID(activity, new_session_ID);
    }

    public static void clear_local_session_ID(Activity activity) {
        // Resets to -1, so the next validation after signing in takes over with a fresh ID.
        set_device_session_ID(activity, NOT_SIGN_IN);
    }

    private static void set_device_session_ID(Activity activity, int session_ID) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREF_SESSION_ID, session_ID);
        editor.apply();
    }
}
