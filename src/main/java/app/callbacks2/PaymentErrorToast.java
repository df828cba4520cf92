/*
 * Shows one of two short payment error toasts on PremiumActivity when run. Kind 0 reports a
 * failure to start the payment; any other kind reports a failure to create it.
 */
package app.callbacks2;

import android.widget.Toast;

import com.valnoria.iptvmax.PremiumActivity;

public final class PaymentErrorToast implements Runnable {
    public final int kind;
    public final PremiumActivity activity;

    public PaymentErrorToast(PremiumActivity premiumActivity, int kind) {
        this.kind = kind;
        this.activity = premiumActivity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PremiumActivity premiumActivity = this.activity;
        switch (kind) {
            default: {
                int state = PremiumActivity.DEFAULT_STATE;
                Toast.makeText(premiumActivity, "Erro ao criar pagamento", 0).show();
                return;
            }
            // Kind 0 falls out of the switch to the toast below, while the default returns before
            // reaching it.
            case 0:
        }
        int state = PremiumActivity.DEFAULT_STATE;
        Toast.makeText(premiumActivity, "Erro ao iniciar pagamento", 0).show();
    }
}
