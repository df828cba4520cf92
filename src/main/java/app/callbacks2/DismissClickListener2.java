package app.callbacks2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Closes a dialog on click. Every kind dismisses the same dialog.
 */
public final class DismissClickListener2 implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;

    public DismissClickListener2(AlertDialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Every kind dismisses the same dialog. Any kind other than 0 or 1 takes the last branch.
        switch (kind) {
            case 0:
                AlertDialog target = dialog;
                target.dismiss();
                return;
            case 1:
                AlertDialog target2 = dialog;
                target2.dismiss();
                return;
            default:
                AlertDialog target3 = dialog;
                target3.dismiss();
                return;
        }
    }
}
