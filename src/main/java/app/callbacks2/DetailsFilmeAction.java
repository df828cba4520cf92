package app.callbacks2;

import com.valnoria.iptvmax.DetalhesFilmeActivity;

/**
 * Ignores both the mode and the Void argument. Every call sends Boolean.TRUE to the dispatcher and
 * returns v5.k_2.a.
 */
public final class DetailsFilmeAction implements I5.l_2 {
    public final int mode;
    public final CallbackDispatcher callback;

    public DetailsFilmeAction(CallbackDispatcher callbackDispatcher, int mode) {
        this.mode = mode;
        this.callback = callbackDispatcher;
    }

    @Override
    public final Object invoke(Object object) {
        int mode = this.mode;
        v5.k_2 unit = v5.k_2.a;
        CallbackDispatcher callbackDispatcher = this.callback;
        Void result = (Void) object;
        int defaultValue = DetalhesFilmeActivity.DEFAULT_VALUE;
        switch (mode) {
            default: {
                callbackDispatcher.invoke(Boolean.TRUE);
                return unit;
            }
            case 0:
        }
        callbackDispatcher.invoke(Boolean.TRUE);
        return unit;
    }
}
