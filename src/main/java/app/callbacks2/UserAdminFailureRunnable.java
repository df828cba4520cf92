/*
 * Clears the loading state of the user admin screen and shows a failure toast. Both case indexes
 * do exactly the same thing.
 */
package app.callbacks2;

import android.widget.Toast;

import com.valnoria.iptvmax.UserAdminActivity;

// Stops the loading state of the user admin screen and shows a failure message.
public final class UserAdminFailureRunnable implements Runnable {
    public final UserAdminActivity activity;
    public final int caseIndex;

    public UserAdminFailureRunnable(UserAdminActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void run() {
        UserAdminActivity activity = this.activity;
        switch (this.caseIndex) {
            case 0:
                int defaultValue = UserAdminActivity.DEFAULT_VALUE;
                // Loading is cleared before the toast, so the screen leaves the busy state even if
                // the toast fails.
                activity.setLoading(false);
                Toast.makeText(activity, "Falha: ${e.localizedMessage}", 1).show();
                return;
            default:
                int defaultValue2 = UserAdminActivity.DEFAULT_VALUE;
                activity.setLoading(false);
                Toast.makeText(activity, "Falha: ${e.localizedMessage}", 1).show();
                return;
        }
    }
}
