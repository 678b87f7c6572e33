// Stand-in for a Firebase Authentication account, held in memory by the FirebaseAuth stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String email;
    String password;
    boolean emailVerified = false;
    final List<String> signInMethods = new ArrayList<>();

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * This reflects verifyEmailForTest at once; Firebase needs reload() first.
     */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** No mail is sent: the address is verified only by FirebaseAuth.verifyEmailForTest. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}
