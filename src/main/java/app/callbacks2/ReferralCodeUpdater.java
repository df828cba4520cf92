/*
 * Runnable that shows either a fetched code or an error on the referral screen. A non-null message
 * goes into codeView. A null message puts fallbackText, or a default Portuguese error, into
 * errorView and shows the card only when that text is not blank. The constructor overload picks
 * the mode; mode 1 also clears errorView and hides the card when a message arrives.
 */
package app.callbacks2;

import android.widget.TextView;


import com.google.android.material.card.MaterialCardView;
import com.valnoria.iptvmax.ReferralActivity;

public final class ReferralCodeUpdater implements Runnable {
    public final TextView codeView;
    public final MaterialCardView card;
    public final String message;
    /**
     * Error text to show when message is null; when fallbackText is null, defaultError is shown
     * instead.
     */
    public final String fallbackText;
    public final TextView errorView;
    public final int mode;

    public ReferralCodeUpdater(String message, TextView codeView, TextView errorView, String fallbackText, MaterialCardView materialCardView) {
        this.mode = 0;
        this.message = message;
        this.codeView = codeView;
        this.errorView = errorView;
        this.fallbackText = fallbackText;
        this.card = materialCardView;
    }

    /**
     * Same parameters as the first constructor, with card and fallbackText in swapped order to
     * select mode 1.
     */
    public ReferralCodeUpdater(String message, TextView codeView, TextView errorView, MaterialCardView materialCardView, String fallbackText) {
        this.mode = 1;
        this.message = message;
        this.codeView = codeView;
        this.errorView = errorView;
        this.card = materialCardView;
        this.fallbackText = fallbackText;
    }

    @Override
    public final void run() {
        String defaultError = "Erro ao obter c\u00f3digo";
        String fallbackText = this.fallbackText;
        MaterialCardView materialCardView = this.card;
        TextView errorView = this.errorView;
        TextView codeView = this.codeView;
        String message = this.message;
        switch (this.mode) {
            case 0: {
                int initialState = ReferralActivity.INITIAL_STATE;
                // In mode 0 a successful message leaves errorView and the card as they were, so an
                // earlier error stays visible.
                if (message != null) {
                    codeView.setText(message);
                } else {
                    errorView.setText(fallbackText != null ? fallbackText : defaultError);
                    CharSequence text = errorView.getText();
                    // 8 is View.GONE and 0 is View.VISIBLE. Because fallbackText or defaultError
                    // was just set, the card is hidden only when fallbackText is blank, e.g. a
                    // whitespace-only string.
                    materialCardView.setVisibility(text == null || kotlin.text.StringsKt.isBlank(text) ? 8 : 0);
                }
                return;
            }
            default: {
                int initialState = ReferralActivity.INITIAL_STATE;
                if (message != null) {
                    codeView.setText(message);
                    // Clears any earlier error, so a later success fully replaces a failed
                    // attempt.
                    errorView.setText("");
                    materialCardView.setVisibility(8);
                } else {
                    errorView.setText(fallbackText != null ? fallbackText : defaultError);
                    CharSequence text = errorView.getText();
                    materialCardView.setVisibility(text == null || kotlin.text.StringsKt.isBlank(text) ? 8 : 0);
                }
                return;
            }
        }
    }
}
