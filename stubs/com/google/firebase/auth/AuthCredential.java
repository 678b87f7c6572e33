// Stand-in for a Firebase Authentication credential from another provider (here only Google).
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
