// Stand-in for Google Identity Services' One Tap sign-in client. No account chooser is shown:
// beginSignIn hands out a PendingIntent for an ACTION_SIGN_IN activity, and the result intent is
// expected to carry the Google id token under EXTRA_ID_TOKEN.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.identity.SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.identity.ID_TOKEN";

    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest signInRequest) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        return Tasks.forResult(new BeginSignInResult(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE)));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        // The real client throws ApiException here, not IllegalArgumentException.
        if (idToken == null) throw new IllegalArgumentException("No sign-in credential in the result");
        return new SignInCredential(idToken);
    }
}
