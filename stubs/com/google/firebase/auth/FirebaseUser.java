// Stand-in for Firebase Auth's FirebaseUser: an account of the in-memory sign-in service. Only the
// members the app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import standin.MainLooperTasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    private volatile String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String email) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The token is "standin-token:<uid>"; it fails once the account is gone. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return MainLooperTasks.call(() -> {
            if (!auth.exists(this)) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted.");
            }
            return new GetTokenResult(FirebaseAuth.TOKEN_PREFIX + uid);
        });
    }
}
