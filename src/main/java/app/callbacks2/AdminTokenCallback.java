/*
 * Completes two admin flows on UserAdminActivity for one AdminUser. One stores a chosen premium
 * expiry through the activity's repository. The other, once a fresh ID token has arrived, starts a
 * background ActivityTask that carries the token. Both branches return Unit and report problems
 * with short toasts.
 */
package app.callbacks2;

import android.widget.Toast;

import com.google.firebase.auth.GetTokenResult;
import com.valnoria.iptvmax.UserAdminActivity;

import app.chat.AdminUser;
import app.tasks2.ActivityTask;

/**
 * Kind 0 receives the premium expiry picked, in epoch millis. Any other kind receives a freshly
 * fetched Firebase ID token.
 */
public final class AdminTokenCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final UserAdminActivity activity;
    public final AdminUser adminListener;

    public AdminTokenCallback(UserAdminActivity userAdminActivity, AdminUser adminUser, int kind) {
        this.kind = kind;
        this.activity = userAdminActivity;
        this.adminListener = adminUser;
    }

    @Override
    public final Object invoke(Object object) {
        int kind = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        AdminUser adminUser = this.adminListener;
        UserAdminActivity userAdminActivity = this.activity;
        switch (kind) {
            case 0: {
                Long hours = (Long) object;
                // A null value means no expiry was picked, so only a toast is shown and the
                // repository is never called.
                if (hours == null) {
                    int defaultValue = UserAdminActivity.DEFAULT_VALUE;
                    Toast.makeText(userAdminActivity, "A\u00e7\u00e3o cancelada", 0).show();
                } else {
                    // The expiry goes with the user's uid. The outcome is handled by UserAdminAction
                    // kind 5 on success and UserAdminCallback kind 4 on failure.
                    userAdminActivity.getRepository().setPremiumUntil(adminUser.getUid(), true, hours, new ActivityActionRunner(userAdminActivity, 5, adminUser, hours), new UserAdminCallback(userAdminActivity, 4));
                }
                return unit;
            }
            default: {
                GetTokenResult tokenResult = (GetTokenResult) object;
                int defaultValue = UserAdminActivity.DEFAULT_VALUE;
                String token = tokenResult.getToken();
                // Null and empty tokens both count as failure. Loading is switched off here
                // because no background task is started on this path.
                if (token != null && token.length() != 0) {
                    // The work runs on a new plain thread with kind 26, off the calling thread.
                    // This branch leaves the loading state on.
                    new Thread(new ActivityTask(adminUser, 26, userAdminActivity, token)).start();
                } else {
                    userAdminActivity.setLoading(false);
                    Toast.makeText(userAdminActivity, "Falha ao obter token", 0).show();
                }
                return unit;
            }
        }
    }
}
