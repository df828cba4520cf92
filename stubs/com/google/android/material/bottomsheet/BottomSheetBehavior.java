// Stand-in for Material's BottomSheetBehavior: the sheet state of one view (shown or hidden),
// applied to the view and reported to the callback; with no CoordinatorLayout there is no
// dragging. Only the members the app calls.
package com.google.android.material.bottomsheet;

import android.view.View;

import java.util.WeakHashMap;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private static final WeakHashMap<View, BottomSheetBehavior<?>> BEHAVIORS = new WeakHashMap<>();

    private V view;
    private int state = STATE_COLLAPSED;
    private boolean skipCollapsed;
    private boolean hideable;
    private BottomSheetCallback callback;

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);
    }

    /** The behavior of the view, made on first use (Material requires a CoordinatorLayout child). */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        BottomSheetBehavior<V> behavior = (BottomSheetBehavior<V>) BEHAVIORS.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior<>();
            behavior.view = view;
            BEHAVIORS.put(view, behavior);
        }
        return behavior;
    }

    public int getState() {
        return state;
    }

    /** Collapsing a sheet that skips the collapsed state expands it, as in Material. */
    public void setState(int newState) {
        if (newState == STATE_HIDDEN && !hideable) return;
        if (newState == STATE_COLLAPSED && skipCollapsed) newState = STATE_EXPANDED;
        if (newState == state) return;
        state = newState;
        if (view != null) view.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        if (callback != null) callback.onStateChanged(view, state);
    }

    public boolean getSkipCollapsed() {
        return skipCollapsed;
    }

    public void setSkipCollapsed(boolean skip) {
        skipCollapsed = skip;
    }

    public void setHideable(boolean hide) {
        hideable = hide;
    }

    public void addBottomSheetCallback(BottomSheetCallback cb) {
        callback = cb;
    }
}
