/*
 * Routes clicks on the home screen to other screens, with one listener instance per button. Cases
 * 0 and 4 choose Profile or Login from the current Firebase sign-in state. Cases 1 and 3 both open
 * Premium, case 2 opens the chat list, and case 5 opens search. Case 6 opens downloads, and every
 * other index opens the pairing screen. Search and downloads are started with the opening
 * animation suppressed. Nothing in the listener closes the home activity, so it stays on the back
 * stack beneath the screen it opens.
 */
package app.callbacks2;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.valnoria.iptvmax.ChatListActivity;
import com.valnoria.iptvmax.InicioActivity;
import com.valnoria.iptvmax.LoginActivity;
import com.valnoria.iptvmax.PairingAcceptActivity;
import com.valnoria.iptvmax.PremiumActivity;
import com.valnoria.iptvmax.ProfileActivity;
import com.valnoria.iptvmax.SearchActivity;
import com.valnoria.iptvmax.downloads.DownloadsActivity;

import app.ui.ActivityTransitions;

// Click handler for the home screen navigation; the case index selects the screen to open.
public final class InicioNavListener implements View.OnClickListener {
    public final InicioActivity activity;
    /**
     * Fixed when the listener is created; any value outside 0 to 6, including negatives, takes the
     * default branch.
     */
    public final int caseIndex;

    public InicioNavListener(InicioActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InicioActivity activity = this.activity;
        switch (this.caseIndex) {
            case 0:
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                // A non-null current user means someone is signed in, so the profile opens;
                // otherwise the user is sent to login.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    activity.startActivity(new Intent(activity, ProfileActivity.class));
                    return;
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
            case 1:
                int defaultIndex2 = InicioActivity.DEFAULT_INDEX;
                activity.startActivity(new Intent(activity, PremiumActivity.class));
                return;
            case 2:
                int defaultIndex3 = InicioActivity.DEFAULT_INDEX;
                activity.startActivity(new Intent(activity, ChatListActivity.class));
                return;
            case 3:
                int defaultIndex4 = InicioActivity.DEFAULT_INDEX;
                activity.startActivity(new Intent(activity, PremiumActivity.class));
                return;
            case 4:
                int defaultIndex5 = InicioActivity.DEFAULT_INDEX;
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    activity.startActivity(new Intent(activity, ProfileActivity.class));
                    return;
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
            case 5:
                int defaultIndex6 = InicioActivity.DEFAULT_INDEX;
                activity.startActivity(new Intent(activity, SearchActivity.class));
                // Passing 0 for both enter and exit animations shows the search screen without a
                // transition.
                activity.overridePendingTransition(0, 0);
                return;
            case 6:
                int defaultIndex7 = InicioActivity.DEFAULT_INDEX;
                activity.startActivity(new Intent(activity, DownloadsActivity.class));
                // overridePendingTransition is deprecated from API 34, so newer devices go through
                // ActivityTransitions.disableTransition and older ones keep the direct call.
                if (Build.VERSION.SDK_INT >= 34) {
                    ActivityTransitions.disableTransition(activity);
                    return;
                } else {
                    activity.overridePendingTransition(0, 0);
                    return;
                }
            // Covers index 7 and any other value not matched above.
            default:
                int defaultIndex8 = InicioActivity.DEFAULT_INDEX;
                activity.startActivity(new Intent(activity, PairingAcceptActivity.class));
                return;
        }
    }
}
