/*
 * Applies a fetched referral status to the ReferralActivity views, and must run on the UI thread
 * because it changes views directly. run logs a one-line summary of the result and replaces the
 * status text when the message is not blank. It then hands the invite list to the activity's
 * invitesAdapter and shows either the claimed state or the code-entry state.
 */
package app.callbacks2;

import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.valnoria.iptvmax.ReferralActivity;


import java.util.List;

public final class ReferralStatusUpdater implements Runnable {
    public final boolean claimed;
    public final List items;
    public final ReferralActivity activity;
    public final String message;
    public final TextView progressText;
    public final TextView statusText;
    public final EditText codeInput;
    public final ReferralInvitee invitee;
    public final Button actionButton;
    /**
     * Used only in the summary log line.
     */
    public final String error;
    public final MaterialCardView card;

    public ReferralStatusUpdater(ReferralActivity referralActivity, String str, List list, boolean z, ReferralInvitee referralInvitee, String str2, TextView textView, EditText editText, Button button, TextView textView2, MaterialCardView materialCardView) {
        this.activity = referralActivity;
        this.message = str;
        this.items = list;
        this.claimed = z;
        this.invitee = referralInvitee;
        this.error = str2;
        this.statusText = textView;
        this.codeInput = editText;
        this.actionButton = button;
        this.progressText = textView2;
        this.card = materialCardView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ReferralActivity referralActivity = this.activity;
        StringBuilder builder = new StringBuilder("fetchReferralStatus: result code=").append(this.message != null ? this.message : "<null>").append(", invites=").append(this.items.size()).append(", claimed=");
        Log.d(referralActivity.logTag, builder.append(this.claimed).append(", invitee=").append(this.invitee != null).append(", error=").append(this.error != null ? this.error : "<none>").toString());
        // A null or blank message keeps whatever status text is already shown.
        if (this.message != null && !kotlin.text.StringsKt.isBlank(this.message)) {
            this.statusText.setText(this.message);
        }
        referralActivity.invitesAdapter.setItems(this.items);
        // When claimed, the code input and button are hidden (8 is View.GONE), the progress text
        // is filled from the invitee and the card is shown. Otherwise the reverse happens, with
        // the progress text cleared.
        if (this.claimed) {
            this.codeInput.setVisibility(8);
            this.actionButton.setVisibility(8);
            String inviteeProgressMessage = referralActivity.buildInviteeProgressMessage(this.invitee);
            Log.d(referralActivity.logTag, "UI update: claimed=true, setting progress text='" + inviteeProgressMessage + "'");
            this.progressText.setText(inviteeProgressMessage);
            this.card.setVisibility(0);
            return;
        }
        this.codeInput.setVisibility(0);
        this.actionButton.setVisibility(0);
        this.progressText.setText("");
        this.card.setVisibility(8);
    }
}
