// Stand-in for AndroidX ViewCompat: the window-insets listener, on the framework View.
package androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

public class ViewCompat {
    protected ViewCompat() {
    }

    public static void setOnApplyWindowInsetsListener(View view, final OnApplyWindowInsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                return listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets();
            }
        });
    }

    /**
     * This calls the framework method directly, which needs API 20; AndroidX falls back to
     * requestFitSystemWindows on older versions.
     */
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
