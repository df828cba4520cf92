/*
 * Sends Boolean.TRUE to a CallbackDispatcher each time it is invoked with a Void argument,
 * whatever its mode.
 */
package app.callbacks2;

import com.valnoria.iptvmax.DetalhesFilmeActivity;

/**
 * Ignores both the mode and the Void argument. Every call sends Boolean.TRUE to the dispatcher and
 * returns Unit.
 */
public final class DetailsFilmeAction implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int mode;
    public final CallbackDispatcher callback;

    public DetailsFilmeAction(CallbackDispatcher callbackDispatcher, int mode) {
        this.mode = mode;
        this.callback = callbackDispatcher;
    }

    @Override
    public final Object invoke(Object object) {
        int mode = this.mode;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        CallbackDispatcher callbackDispatcher = this.callback;
        // A cast to Void succeeds only for null, since Void has no instances, so any non-null
        // argument throws ClassCastException.
        Void result = (Void) object;
        int defaultValue = DetalhesFilmeActivity.DEFAULT_VALUE;
        switch (mode) {
            default: {
                callbackDispatcher.invoke(Boolean.TRUE);
                return unit;
            }
            // Mode 0 leaves the switch here and reaches the same dispatcher call as the default.
            case 0:
        }
        callbackDispatcher.invoke(Boolean.TRUE);
        return unit;
    }
}
