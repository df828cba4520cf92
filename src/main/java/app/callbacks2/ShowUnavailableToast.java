/*
 * Shows the same short toast on the DetalhesSeriesActivity whatever the mode.
 * ContentAvailabilityChecker posts it in mode 1 through runOnUiThread when its availability
 * request throws, so the toast is created on the UI thread.
 */
package app.callbacks2;

import android.widget.Toast;

import com.valnoria.iptvmax.DetalhesSeriesActivity;

public final class ShowUnavailableToast implements Runnable {
    public final int mode;
    public final DetalhesSeriesActivity activity;

    public ShowUnavailableToast(DetalhesSeriesActivity detalhesSeriesActivity, int i) {
        this.mode = i;
        this.activity = detalhesSeriesActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        DetalhesSeriesActivity detalhesSeriesActivity = this.activity;
        switch (i) {
            // Both cases show the identical message with Toast.LENGTH_SHORT (0).
            case 0:
                int i2 = DetalhesSeriesActivity.initialValue;
                Toast.makeText(detalhesSeriesActivity, "Ainda não disponível", 0).show();
                return;
            default:
                int i3 = DetalhesSeriesActivity.initialValue;
                Toast.makeText(detalhesSeriesActivity, "Ainda não disponível", 0).show();
                return;
        }
    }
}
