/*
 * Click listener that closes one AlertDialog; kind 0, kind 1 and any other kind all reach the same
 * dismiss call on the stored dialog.
 */
package app.callbacks2;

import android.view.View;

import com.valnoria.iptvmax.DetalhesFilmeActivity;
import com.valnoria.iptvmax.DetalhesSeriesActivity;
import com.valnoria.iptvmax.InicioActivity;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener2 implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;

    /**
     * The constructor takes the dialog first and the kind second, the reverse of the field order.
     */
    public DismissClickListener2(AlertDialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Every branch returns right after dismissing, so nothing runs after the switch.
        switch (kind) {
            case 0:
                AlertDialog target = dialog;
                int i = DetalhesFilmeActivity.DEFAULT_VALUE;
                target.dismiss();
                return;
            case 1:
                AlertDialog target2 = dialog;
                int i2 = DetalhesSeriesActivity.DEFAULT_VALUE;
                target2.dismiss();
                return;
            default:
                AlertDialog target3 = dialog;
                int i3 = InicioActivity.DEFAULT_VALUE;
                target3.dismiss();
                return;
        }
    }
}
