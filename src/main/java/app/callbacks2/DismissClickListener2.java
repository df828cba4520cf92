package app.callbacks2;

import android.view.View;

import com.valnoria.iptvmax.DetalhesFilmeActivity;
import com.valnoria.iptvmax.DetalhesSeriesActivity;
import com.valnoria.iptvmax.InicioActivity;

/**
 * Closes a dialog on click. Every kind dismisses the same dialog.
 */
public final class DismissClickListener2 implements View.OnClickListener {
    public final int kind;
    public final h.h_2 dialog;

    public DismissClickListener2(h.h_2 dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Kinds differ only in which activity class is read before dismissing. Any kind other than
        // 0 or 1 takes the last branch.
        switch (kind) {
            case 0:
                h.A_2 target = dialog;
                int i = DetalhesFilmeActivity.DEFAULT_VALUE;
                target.dismiss();
                return;
            case 1:
                h.A_2 target2 = dialog;
                int i2 = DetalhesSeriesActivity.DEFAULT_VALUE;
                target2.dismiss();
                return;
            default:
                h.A_2 target3 = dialog;
                int i3 = InicioActivity.DEFAULT_VALUE;
                target3.dismiss();
                return;
        }
    }
}
