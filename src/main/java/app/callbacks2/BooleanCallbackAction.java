/*
 * Turns a one-argument Kotlin function call into a signal that sends Boolean.TRUE to a
 * CallbackDispatcher and returns Unit. Both branches of the switch do the same work, so
 * callbackType does not change the behavior.
 */
package app.callbacks2;

import com.valnoria.iptvmax.DetalhesSeriesActivity;

public final class BooleanCallbackAction implements kotlin.jvm.functions.Function1
{
    public final int callbackType;
    public final CallbackDispatcher dispatcher;

    public BooleanCallbackAction(CallbackDispatcher callbackDispatcher, int callbackType) {
        this.callbackType = callbackType;
        this.dispatcher = callbackDispatcher;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.callbackType) {
            case 0: {
                // 1º callback
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                // The cast to Void succeeds only for null, because Void has no instances. Any
                // other argument throws ClassCastException before the dispatcher is called.
                Void result = (Void) obj;
                int ignoredIndex = DetalhesSeriesActivity.DEFAULT_INDEX;
                this.dispatcher.invoke(Boolean.TRUE);
                return unit;
            }
            default: {
                // 2º callback
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                Void result = (Void) obj;
                int ignoredIndex = DetalhesSeriesActivity.DEFAULT_INDEX;
                this.dispatcher.invoke(Boolean.TRUE);
                return unit;
            }
        }
    }
}
