/*
 * Runnable that acts on one view: kind 0 hides it, and any other kind asks the input method
 * manager to show the soft keyboard for it.
 */
package app.callbacks2;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.valnoria.iptvmax.PlayerExoActivity;

import java.lang.ref.WeakReference;

public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final View view;
    public ViewActionRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                View it = view;
                WeakReference unused = PlayerExoActivity.instanceRef;
                // 8 is View.GONE, so the view also stops taking layout space.
                it.setVisibility(8);
                break;
            default:
                View view = this.view;
                // The flag 1 is InputMethodManager.SHOW_IMPLICIT.
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
                break;
        }
    }
}
