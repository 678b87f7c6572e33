// Stand-in for Google Identity Services' entry point (One Tap sign-in); contacts no server.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public class Identity {
    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient(activity);
    }
}
