/*
 * Maps each admin panel button to its target screen through a fixed case index given at
 * construction. Indexes 0, 1 and 3 to 8 each start one admin activity. Index 2 finishes the panel
 * instead, acting as its close button. The default branch opens the contents configuration screen.
 * Opened screens are started on top of the panel, so leaving them returns to it.
 */
package app.callbacks2;

import android.content.Intent;
import android.view.View;

import com.valnoria.iptvmax.AdminContentsConfigActivity;
import com.valnoria.iptvmax.AdminPremiumConfigActivity;
import com.valnoria.iptvmax.ChannelAdminActivity;
import com.valnoria.iptvmax.ManageOrdersActivity;
import com.valnoria.iptvmax.NotificationsActivity;
import com.valnoria.iptvmax.PainelAdminActivity;
import com.valnoria.iptvmax.ProfilePhotoBackfillActivity;
import com.valnoria.iptvmax.ReportsActivity;
import com.valnoria.iptvmax.UpdateAdminActivity;
import com.valnoria.iptvmax.UserAdminActivity;

// Click handler for the admin panel buttons; the case index selects the screen to open.
public final class PainelAdminNavListener implements View.OnClickListener {
    public final PainelAdminActivity activity;
    /**
     * Chosen per button when the listener is attached; values 9 and above, and negatives, all
     * reach the default branch.
     */
    public final int caseIndex;

    public PainelAdminNavListener(PainelAdminActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PainelAdminActivity activity = this.activity;
        switch (this.caseIndex) {
            case 0:
                int defaultState = PainelAdminActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, AdminPremiumConfigActivity.class));
                return;
            case 1:
                int defaultState2 = PainelAdminActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, ProfilePhotoBackfillActivity.class));
                return;
            case 2:
                int defaultState3 = PainelAdminActivity.DEFAULT_STATE;
                // Only this case closes the panel. Control returns to whichever activity is below
                // it on the back stack.
                activity.finish();
                return;
            case 3:
                int defaultState4 = PainelAdminActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, ReportsActivity.class));
                return;
            case 4:
                int defaultState5 = PainelAdminActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, ChannelAdminActivity.class));
                return;
            case 5:
                int defaultState6 = PainelAdminActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, UserAdminActivity.class));
                return;
            case 6:
                int defaultState7 = PainelAdminActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, NotificationsActivity.class));
                return;
            case 7:
                int defaultState8 = PainelAdminActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, UpdateAdminActivity.class));
                return;
            case 8:
                int defaultState9 = PainelAdminActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, ManageOrdersActivity.class));
                return;
            // Also catches every index not listed, so a mistyped index silently opens the contents
            // configuration screen.
            default:
                int defaultState10 = PainelAdminActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, AdminContentsConfigActivity.class));
                return;
        }
    }
}
