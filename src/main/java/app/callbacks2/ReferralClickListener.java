/*
 * Click handler for ReferralActivity buttons: mode 0 acts as a back button, and any other mode
 * opens the ReferralHelpActivity screen.
 */
package app.callbacks2;

import android.content.Intent;
import android.view.View;

import com.valnoria.iptvmax.ReferralActivity;
import com.valnoria.iptvmax.ReferralHelpActivity;

public final class ReferralClickListener implements View.OnClickListener {
    public final int mode;
    public final ReferralActivity activity;

    public ReferralClickListener(ReferralActivity referralActivity, int i) {
        this.mode = i;
        this.activity = referralActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        ReferralActivity referralActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = ReferralActivity.INITIAL_STATE;
                // Going through the OnBackPressedDispatcher lets registered back callbacks run
                // first, the same as for a system back press.
                referralActivity.getOnBackPressedDispatcher().onBackPressed();
                break;
            default:
                int i3 = ReferralActivity.INITIAL_STATE;
                referralActivity.startActivity(new Intent(referralActivity, (Class<?>) ReferralHelpActivity.class));
                break;
        }
    }
}
