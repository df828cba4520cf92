// Stand-in for AndroidX OnBackPressedDispatcher: the most recently added enabled callback whose
// owner is started handles a back press; with none, the activity's own back behaviour runs.
package androidx.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {
    private final Runnable mFallback;
    private final ArrayList<OnBackPressedCallback> mCallbacks = new ArrayList<>();
    private final ArrayList<LifecycleOwner> mOwners = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        mFallback = fallbackOnBackPressed;
    }

    public void addCallback(OnBackPressedCallback callback) {
        addCallback(null, callback);
    }

    /**
     * AndroidX removes a callback once its owner is destroyed; here it stays in both lists and is
     * only passed over by isActive while its owner is below STARTED.
     */
    public void addCallback(LifecycleOwner owner, OnBackPressedCallback callback) {
        if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        callback.mDispatcher = this;
        mCallbacks.add(callback);
        mOwners.add(owner);
    }

    void removeCallback(OnBackPressedCallback callback) {
        int i = mCallbacks.indexOf(callback);
        if (i >= 0) {
            mCallbacks.remove(i);
            mOwners.remove(i);
        }
        callback.mDispatcher = null;
    }

    private boolean isActive(int i) {
        LifecycleOwner owner = mOwners.get(i);
        return mCallbacks.get(i).isEnabled()
                && (owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
    }

    public void onBackPressed() {
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            if (isActive(i)) {
                mCallbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        if (mFallback != null) mFallback.run();
    }
}
