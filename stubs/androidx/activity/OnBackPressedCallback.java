// Stand-in for AndroidX OnBackPressedCallback.
package androidx.activity;

public abstract class OnBackPressedCallback {
    private boolean mEnabled;
    OnBackPressedDispatcher mDispatcher;

    public OnBackPressedCallback(boolean enabled) {
        mEnabled = enabled;
    }

    public final boolean isEnabled() {
        return mEnabled;
    }

    public final void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public final void remove() {
        // Detaches only from the dispatcher held in mDispatcher, whereas AndroidX cancels every
        // registration the callback holds.
        if (mDispatcher != null) mDispatcher.removeCallback(this);
    }

    public abstract void handleOnBackPressed();
}
