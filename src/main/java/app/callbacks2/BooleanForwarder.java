package app.callbacks2;

import com.valnoria.iptvmax.MyOrdersActivity;

// Always forwards TRUE to the callback, whatever boolean it receives.

public final class BooleanForwarder implements I5.l_2 {
    /**
     * Casting result to Boolean throws on null or on a non-Boolean value before the callback runs.
     * Both kinds behave the same.
     */
    public final int kind;
    public final BoolCallback callback;
    public BooleanForwarder(BoolCallback cb, int kind) {
        this.kind = kind;
        this.callback = cb;
    }
    @Override public final Object invoke(Object result) {
        switch (kind) {
            case 0:
                boolean value = (Boolean) result;
                int i = MyOrdersActivity.DEFAULT_VALUE;
                callback.invoke(Boolean.TRUE);
                return v5.k_2.a;
            default:
                boolean value2 = (Boolean) result;
                int j = MyOrdersActivity.DEFAULT_VALUE;
                callback.invoke(Boolean.TRUE);
                break;
        }
        return v5.k_2.a;
    }
}
