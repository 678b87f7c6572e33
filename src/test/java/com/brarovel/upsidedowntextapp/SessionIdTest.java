/*
 * Drives the single-session rule through sign-in and database writes. signIn can seed the
 * account's database entry, then passes a Google sign-in task to FirebaseHandler. otherDevice
 * overwrites the entry at FirebaseHandler.identifier, as a second device would. The checks read
 * the session saved in preferences and the conflict dialog. An entry is a comma-separated string
 * whose first field is a session number and second the coin count, as in "12345678,40,". A rival
 * session signs the user out, clears the local session and coins, and names the account in a
 * dialog.
 */
package com.brarovel.upsidedowntextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.brarovel.upsidedowntextapp.FirebaseStuff.FirebaseHandler;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 21, one session per account: Session_ID_handler as the account's database listener calls it. */
@RunWith(RobolectricTestRunner.class)
public class SessionIdTest {
    private static final String EMAIL = "user@example.com";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.storeInstall();
        AppHarness.noHelp();
        activity = AppHarness.start();
    }

    /** Signs in to a Google account whose database entry is given (null: none yet). */
    private void signIn(String account) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Task<AuthResult> task = auth.signInWithCredential(GoogleAuthProvider.getCredential(EMAIL, null));
        // The entry is written before the completion handler runs, so the handler meets an account
        // that already has this entry; null skips the write and leaves the account without one.
        if (account != null) FirebaseDatabase.getInstance().getReference(auth.getCurrentUser().getUid()).setValue(account);
        FirebaseHandler.handleFirebaseOnComplete(activity, auth, task);
        AppHarness.idle();
    }

    private void otherDevice(String account) {
        FirebaseDatabase.getInstance().getReference(FirebaseHandler.identifier).setValue(account);
        AppHarness.idle();
    }

    private int localSession() {
        // -1 is the value when no session is saved, which is what a signed-out device is checked
        // for.
        return activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE).getInt("PREF_SESSION_ID", -1);
    }

    private void assertSignedOutByConflict() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Multiple login detected!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(EMAIL));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(-1, localSession());
        assertEquals(0, FirebaseHandler.get_coin(activity));
    }

    @Test
    public void firstSignInTakesTheSessionAndAnotherDeviceEndsIt() {
        signIn(null);
        int session = localSession();
        // A fresh session is an eight-digit number, from 10000000 to 99999999.
        assertTrue(session >= 10000000 && session <= 99999999);
        assertEquals(session, FirebaseHandler.get_session_ID(activity));

        otherDevice("12345678,0,");
        assertSignedOutByConflict();
    }

    @Test
    public void takingOverIgnoresTheReplacedSession() {
        signIn("12345678,40,");
        int session = localSession();
        // The stored session belongs to the replaced device, so this device picks its own, while
        // the coin field, 40, is taken over.
        assertNotEquals(12345678, session);
        assertEquals(session, FirebaseHandler.get_session_ID(activity));
        assertEquals(40, FirebaseHandler.get_coin(activity));

        // Writing back the session this device replaced is not treated as a conflict; only a
        // session other than both ends it, as the next write shows.
        otherDevice("12345678,40,");
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(ShadowDialog.getLatestDialog());

        otherDevice("87654321,40,");
        assertSignedOutByConflict();
    }
}
