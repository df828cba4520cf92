/*
 * Runnable that applies a watch-time baseline to a player activity. It stores the baseline, turns
 * the watch limit on, and marks the session capped when the baseline is at least 21. Mode 0 does
 * this through PlayerChannelActivity setters; any other mode writes PlayerExoActivity fields
 * directly. Both paths then log the result.
 */
package app.callbacks2;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.valnoria.iptvmax.PlayerChannelActivity;
import com.valnoria.iptvmax.PlayerExoActivity;

public final class WatchSummaryUpdater implements Runnable {
    /**
     * Cast in run() to PlayerChannelActivity for mode 0 and to PlayerExoActivity otherwise; a
     * mismatch throws ClassCastException.
     */
    public final AppCompatActivity target;
    public final double baseline;
    public final int mode;

    public WatchSummaryUpdater(AppCompatActivity baseActivity, double baseline, int mode) {
        this.mode = mode;
        this.target = baseActivity;
        this.baseline = baseline;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                PlayerChannelActivity playerChannelActivity = (PlayerChannelActivity) this.target;
                double baseline = this.baseline;
                playerChannelActivity.setBaselineMinutes(baseline);
                // The limit is enabled on every run, whether or not the baseline already reaches
                // the cap.
                playerChannelActivity.setLimitWatchTime(true);
                // 21 or more minutes already watched today counts as capped
                boolean capped = baseline >= 21.0;
                playerChannelActivity.setWatchCapped(capped);
                Log.d(playerChannelActivity.logTag, "[watch] summary set: baseline=" + baseline + " capped=" + capped);
                return;
            }
            default: {
                PlayerExoActivity playerExoActivity = (PlayerExoActivity) this.target;
                // The chained assignment stores the baseline on the activity and reuses the same
                // value for the capped check: e.g. 20.5 gives false and 21.0 gives true.
                double baseline = playerExoActivity.watchBaseline = this.baseline;
                playerExoActivity.watchCapEnabled = true;
                playerExoActivity.watchCapped = baseline >= 21.0;
                Log.d(playerExoActivity.logTag, "[watch] summary set: baseline=" + baseline + " capped=" + playerExoActivity.watchCapped);
                return;
            }
        }
    }
}
