/*
 * Applies a referral status to the ReferralActivity views the same way ReferralStatusUpdater does,
 * but without logging. A non-blank message replaces the status text, the invite list goes to
 * invitesAdapter, and claimed chooses between the progress card and the code-entry controls. It
 * changes views directly, so it has to run on the UI thread.
 */
package app.callbacks2;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.valnoria.iptvmax.ReferralActivity;


import java.util.List;

public final class ReferralViewUpdater implements Runnable {
    public final List items;
    public final ReferralActivity activity;
    public final String message;
    public final boolean claimed;
    public final TextView statusText;
    public final EditText codeInput;
    public final ReferralInvitee invitee;
    public final Button actionButton;
    public final TextView progressText;
    public final MaterialCardView card;

    public ReferralViewUpdater(String str, TextView textView, ReferralActivity referralActivity, List list, boolean z, EditText editText, Button button, TextView textView2, ReferralInvitee referralInvitee, MaterialCardView materialCardView) {
        this.message = str;
        this.statusText = textView;
        this.activity = referralActivity;
        this.items = list;
        this.claimed = z;
        this.codeInput = editText;
        this.actionButton = button;
        this.progressText = textView2;
        this.invitee = referralInvitee;
        this.card = materialCardView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.message;
        // A null or blank message leaves the current status text in place.
        if (str != null) {
            int i = ReferralActivity.INITIAL_STATE;
            if (!kotlin.text.StringsKt.isBlank(str)) {
                this.statusText.setText(str);
            }
        }
        this.activity.invitesAdapter.setItems(this.items);
        // When claimed, the code input and button are hidden (View.GONE) and the card is shown
        // with the invitee's progress message. Otherwise both controls return, the progress text
        // is emptied and the card is hidden.
        if (this.claimed) {
            this.codeInput.setVisibility(8);
            this.actionButton.setVisibility(8);
            this.progressText.setText(this.activity.buildInviteeProgressMessage(this.invitee));
            this.card.setVisibility(0);
            return;
        }
        this.codeInput.setVisibility(0);
        this.actionButton.setVisibility(0);
        this.progressText.setText("");
        this.card.setVisibility(8);
    }
}
