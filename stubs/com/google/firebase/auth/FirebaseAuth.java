// Stand-in for Firebase Authentication: accounts live in memory (one set per process), no mail is
// sent and no server is contacted. Tests verify an address with verifyEmailForTest.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps accounts by address in static memory and signs users in without any network, returning
 * Tasks that are already complete.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email))
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use"));
        // Real Firebase fails a short password with FirebaseAuthWeakPasswordException; this stub
        // gives a plain Exception.
        if (password.length() < 6)
            return Tasks.forException(new Exception("The given password is invalid. Password should be at least 6 characters"));
        FirebaseUser user = new_account(email);
        user.password = password;
        user.signInMethods.add("password");
        return sign_in(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null || !password.equals(user.password))
            return Tasks.forException(new Exception("Invalid email or password"));
        return sign_in(user);
    }

    /** A Google credential's id token stands for the Google account's email address. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = accounts.get(credential.idToken);
        if (user == null) user = new_account(credential.idToken);
        if (!user.signInMethods.contains("google.com")) user.signInMethods.add("google.com");
        user.emailVerified = true;
        return sign_in(user);
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        FirebaseUser user = accounts.get(email);
        return Tasks.forResult(new SignInMethodQueryResult(user == null ? new ArrayList<>() : new ArrayList<>(user.signInMethods)));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email))
            return Tasks.forException(new Exception("There is no user with this email address"));
        return Tasks.forResult(null);
    }

    /** Test-only: marks the address as verified, as the user's click in the verification mail would. */
    public static void verifyEmailForTest(String email) {
        accounts.get(email).emailVerified = true;
    }

    /** Test-only: forgets every account and signs out. */
    public static void resetForTest() {
        accounts.clear();
        currentUser = null;
    }

    private static FirebaseUser new_account(String email) {
        // Uids here count up as uid1, uid2 and so on, unlike Firebase's random uids.
        FirebaseUser user = new FirebaseUser("uid" + (accounts.size() + 1), email);
        accounts.put(email, user);
        return user;
    }

    private static Task<AuthResult> sign_in(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }
}
