// Stand-in for Firebase Authentication's answer to fetchSignInMethodsForEmail.
package com.google.firebase.auth;

import java.util.List;

/**
 * Wraps a list of provider names for one address.
 */
public class SignInMethodQueryResult {
    private final List<String> signInMethods;

    SignInMethodQueryResult(List<String> signInMethods) {
        this.signInMethods = signInMethods;
    }

    public List<String> getSignInMethods() {
        return signInMethods;
    }
}
