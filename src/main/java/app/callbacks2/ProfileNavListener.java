/*
 * Handles the profile screen buttons: index 0 performs back navigation and any other index opens
 * the premium screen.
 */
package app.callbacks2;

import android.content.Intent;
import android.view.View;

import com.valnoria.iptvmax.PremiumActivity;
import com.valnoria.iptvmax.ProfileActivity;

// Click handler for the profile screen: back navigation or opening the premium screen.
public final class ProfileNavListener implements View.OnClickListener {
    public final ProfileActivity activity;
    public final int caseIndex;

    public ProfileNavListener(ProfileActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ProfileActivity activity = this.activity;
        switch (this.caseIndex) {
            case 0:
                int defaultOption = ProfileActivity.DEFAULT_OPTION;
                // Going through the dispatcher runs any registered back callbacks before the
                // default behaviour, rather than finishing directly.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            // Every non-zero index lands here, including negatives.
            default:
                int defaultOption2 = ProfileActivity.DEFAULT_OPTION;
                activity.startActivity(new Intent(activity, PremiumActivity.class));
                return;
        }
    }
}
