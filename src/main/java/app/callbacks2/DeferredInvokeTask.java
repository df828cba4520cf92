/*
 * Runnable that wraps a Kotlin Function0, so the action can be passed wherever a Runnable is
 * expected; each run() invokes it once.
 */
package app.callbacks2;

import kotlin.jvm.functions.Function0;

import com.valnoria.iptvmax.DetalhesSeriesActivity;

public final class DeferredInvokeTask implements Runnable {
    public final Function0<?> action;
    /**
     * Every mode value, whether 0 through 3 or any other, ends with a single action.invoke(), and
     * its return value is discarded.
     */
    public final int mode;

    public DeferredInvokeTask(int mode, Function0<?> action) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void run() {
        Function0<?> action = this.action;
        switch (this.mode) {
            case 0: {
                int initialValue = DetalhesSeriesActivity.initialValue;
                // Any exception thrown by the action propagates out of run() to whatever thread or
                // handler executed this task.
                action.invoke();
                return;
            }
            case 1: {
                int initialValue = DetalhesSeriesActivity.initialValue;
                action.invoke();
                return;
            }
            case 2: {
                int initialValue = DetalhesSeriesActivity.initialValue;
                action.invoke();
                return;
            }
            case 3: {
                action.invoke();
                return;
            }
            default: {
                action.invoke();
                return;
            }
        }
    }
}
