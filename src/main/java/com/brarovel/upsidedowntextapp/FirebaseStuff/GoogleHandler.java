/*
 * Drives Google sign-in through the One Tap API and hands the result to Firebase Auth.
 * sign_in_to_firebase_google returns early when a Firebase user already exists; otherwise it
 * checks connectivity and starts a One Tap request whose pending intent is launched for a result
 * under REQ_SIGN_IN. handleGoogleSignInResult must then receive that result's Intent: it reads the
 * credential with the same stored client that began the request and exchanges the Google ID token
 * for a Firebase credential, whose outcome FirebaseHandler.handleFirebaseOnComplete processes. A
 * failed request, launch or token exchange sets identifier to FAILED_TO_SIGN_IN.
 */
package com.brarovel.upsidedowntextapp.FirebaseStuff;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.brarovel.upsidedowntextapp.MainActivity;

public class GoogleHandler {
    /**
     * Set by initGoogleSignIn and reused by handleGoogleSignInResult, so a result can be read only
     * after a request was begun in this process.
     */
    private static SignInClient oneTapClient;
    private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    public static void sign_in_to_firebase_google(Activity activity) {

        // Besides checking, this call stores the UID and starts the purchase listener when a user
        // exists.
        if (FirebaseHandler.is_sign_in_firebase_successful(activity)) return;

        if (!FirebaseHandler.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "No Internet Connection. Please check your connection and try again.", Toast.LENGTH_SHORT).show();
        } else {
            initGoogleSignIn(activity);
        }
    }

    private static void initGoogleSignIn(Activity activity) {
        // A new client replaces the stored one on every attempt. The request offers both saved
        // passwords and Google accounts. With filtering off, every Google account on the device is
        // listed, and a single matching account may be chosen without a tap.
        oneTapClient = Identity.getSignInClient(activity);
        // Configure the authentication options.
        BeginSignInRequest signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId(WEB_CLIENT_ID)
                        // Show all accounts on the device.
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true) // Enable auto-select single account, when only one account match
                .build();

        // Start the sign-in intent
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(activity, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            // The result returns to the activity's result callback under
                            // REQ_SIGN_IN; the fill-in intent is null and the flag arguments are
                            // zero.
                            activity.startIntentSenderForResult((result.getPendingIntent().getIntentSender()), FirebaseHandler.REQ_SIGN_IN,
                                    null, 0, 0, 0);

                            // Refreshes the wallpaper dialog content once the sign-in UI has been
                            // launched.
                            MainActivity.wallpaperMain.update_alert_content(activity);
                        } catch (IntentSender.SendIntentException e) {
                            FirebaseHandler.showToast(activity, "Failed to sign in (intent) " + e);
                            // A launch failure is recorded the same way as a failed request.
                            FirebaseHandler.identifier = FirebaseHandler.FAILED_TO_SIGN_IN;
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        FirebaseHandler.showToast(activity, "Failed to sign in " + e);
                        // Runs when no credential can be offered or the request itself fails.
                        FirebaseHandler.identifier = FirebaseHandler.FAILED_TO_SIGN_IN;
                    }
                });
    }

    public static void handleGoogleSignInResult(Activity activity, Intent data) {
        SignInCredential credential;
        try {
            // Throws when the user dismissed the UI or the Intent holds no credential; that case
            // only shows a message.
            credential = oneTapClient.getSignInCredentialFromIntent(data);
        } catch (Exception e) {
            Toast.makeText(activity, "Failed to sign in", Toast.LENGTH_SHORT).show();
            return;
        }

        String idToken = credential.getGoogleIdToken();
        if (idToken != null) {
            // Got an ID token from Google. Use it to authenticate with Firebase.
            final FirebaseAuth mAuth = FirebaseAuth.getInstance();
            // Only the ID token is passed; the access token argument is null.
            AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);

            mAuth.signInWithCredential(firebaseCredential)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // On success this stores the UID and starts the purchase listener; on
                            // failure it sets the sentinel.
                            FirebaseHandler.handleFirebaseOnComplete(activity, mAuth, task);
                        }
                    });
        } else {
            // A saved password credential brings no Google ID token.
            Toast.makeText(activity, "Failed to sign in", Toast.LENGTH_SHORT).show();
            FirebaseHandler.identifier = FirebaseHandler.FAILED_TO_SIGN_IN;
        }
    }
}
