/*
 * Adapts a Kotlin one-argument function onto the callback field and returns Kotlin's Unit once the
 * callback has run.
 */
package app.callbacks2;

import com.valnoria.iptvmax.MyOrdersActivity;

// Always forwards TRUE to the callback, whatever boolean it receives.

public final class BooleanForwarder implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final CallbackDispatcher callback;
    public BooleanForwarder(CallbackDispatcher cb, int kind) {
        this.kind = kind;
        this.callback = cb;
    }
    /**
     * Both kinds behave alike. The cast and unboxing of result come first, so a null or
     * non-Boolean argument throws before the callback is reached, and the received value never
     * changes what is sent.
     */
    @Override public final Object invoke(Object result) {
        switch (kind) {
            case 0:
                boolean value = (Boolean) result;
                int i = MyOrdersActivity.DEFAULT_VALUE;
                callback.invoke(Boolean.TRUE);
                return kotlin.Unit.INSTANCE;
            default:
                boolean value2 = (Boolean) result;
                int j = MyOrdersActivity.DEFAULT_VALUE;
                callback.invoke(Boolean.TRUE);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
