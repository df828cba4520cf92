/*
 * Runnable that, when run, dismisses the loading dialog of the MultiTypeHolder it was built with.
 */
package app.callbacks2;

import app.view.MultiTypeHolder;

import com.valnoria.iptvmax.InicioActivity;
import com.valnoria.iptvmax.PremiumActivity;

public final class ActivityRefreshTask implements Runnable {
    public final MultiTypeHolder target;
    /**
     * Both branches of run() end in the same dismissLoadingDialog() call on target, so any mode
     * value, 0 or otherwise, gives the same visible result.
     */
    public final int mode;

    public ActivityRefreshTask(MultiTypeHolder multiTypeHolder, int mode) {
        this.mode = mode;
        this.target = multiTypeHolder;
    }

    @Override
    public final void run() {
        MultiTypeHolder multiTypeHolder = this.target;
        switch (this.mode) {
            case 0: {
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                multiTypeHolder.dismissLoadingDialog();
                return;
            }
            default: {
                int defaultState = PremiumActivity.DEFAULT_STATE;
                multiTypeHolder.dismissLoadingDialog();
                return;
            }
        }
    }
}
