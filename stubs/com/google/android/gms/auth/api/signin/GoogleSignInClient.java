// Stand-in for Play services' GoogleSignInClient: its sign-in intent names the Google sign-in
// screen, which this device lacks; the result it gets back carries no account. Only the members the
// app calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import standin.MainLooperTasks;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    /** Nobody is signed in with Google here, so this always succeeds. */
    public Task<Void> signOut() {
        return MainLooperTasks.succeed(null);
    }
}
