/*
 * Handles the confirm button of an admin dialog. It checks that an admin is signed in with
 * Firebase, turns the loading state on, then requests a force-refreshed ID token. The success
 * result goes to TokenReceivedCallback through SuccessDispatcher2 kind 0, and any failure goes to
 * TaskFailureListener2 kind 0.
 */
package app.callbacks2;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.valnoria.iptvmax.UserAdminActivity;

import app.chat.AdminUser;

public final class ConfirmAdminDialogListener implements DialogInterface.OnClickListener {
    public final UserAdminActivity activity;
    public final AdminUser adminListener;
    public final boolean refresh;

    public ConfirmAdminDialogListener(AdminUser adminUser, UserAdminActivity userAdminActivity, boolean refresh) {
        this.activity = userAdminActivity;
        this.adminListener = adminUser;
        this.refresh = refresh;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int defaultValue = UserAdminActivity.DEFAULT_VALUE;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        UserAdminActivity userAdminActivity = this.activity;
        // With no signed-in user nothing is fetched and loading is never turned on, so there is
        // nothing to reset.
        if (currentUser == null) {
            Toast.makeText(userAdminActivity, "Admin n\u00e3o autenticado", 0).show();
            return;
        }
        userAdminActivity.setLoading(true);
        // Passing true makes Firebase fetch a new token instead of returning a cached one.
        Task idToken = currentUser.getIdToken(true);
        // The refresh flag is not read here; it only travels on to TokenReceivedCallback.
        TokenReceivedCallback tokenReceivedCallback = new TokenReceivedCallback(this.adminListener, userAdminActivity, this.refresh);
        idToken.addOnSuccessListener(new SuccessDispatcher2(tokenReceivedCallback, 0)).addOnFailureListener(new TaskFailureListener2(userAdminActivity, 0));
    }
}
