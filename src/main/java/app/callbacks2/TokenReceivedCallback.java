/*
 * Takes a Firebase ID token result and starts a BackgroundTask on a new thread with that token. A
 * missing token ends the loading state and shows a short failure toast.
 */
package app.callbacks2;

import android.widget.Toast;

import com.google.firebase.auth.GetTokenResult;
import com.valnoria.iptvmax.UserAdminActivity;

import kotlin.jvm.functions.Function1;
import app.chat.AdminUser;
import kotlin.Unit;

// Runs the background task with the fetched ID token, or reports a failure when there is none.
public final class TokenReceivedCallback implements Function1<Object, Object> {
    public final UserAdminActivity activity;
    public final AdminUser callback;
    public final boolean refresh;

    public TokenReceivedCallback(AdminUser callback, UserAdminActivity activity, boolean refresh) {
        this.activity = activity;
        this.callback = callback;
        this.refresh = refresh;
    }

    @Override
    public final Object invoke(Object value) {
        // The value must be a GetTokenResult; anything else throws ClassCastException.
        GetTokenResult result = (GetTokenResult) value;
        int defaultValue = UserAdminActivity.DEFAULT_VALUE;
        String token = result.getToken();
        // Both null and empty tokens count as a failure, so the background task only ever receives
        // a non-empty token.
        if (token == null || token.length() == 0) {
            this.activity.setLoading(false);
            Toast.makeText(this.activity, "Falha ao obter token", Toast.LENGTH_SHORT).show();
        } else {
            // The work runs on a separate thread, off the thread that delivered the token.
            new Thread(new BackgroundTask(this.callback, this.refresh, this.activity, token)).start();
        }
        return Unit.INSTANCE;
    }
}
