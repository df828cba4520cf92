/*
 * Long-press handler whose target field holds a different type depending on callbackType. Type 0
 * treats target as a PlayerView: if its cast_button child is a MediaRouteButton, it posts a
 * CastButtonClicker for it. Any other type treats target as a WatchTickerAction and runs it.
 */
package app.callbacks2;

import android.view.View;

import androidx.media3.ui.PlayerView;
import androidx.mediarouter.app.MediaRouteButton;

import com.valnoria.iptvmax.PlayerExoActivity;
import com.valnoria.iptvmax.R;

import java.lang.ref.WeakReference;

public final class LongPressListener implements View.OnLongClickListener {

    public final int callbackType;
    public final Object target;

    public LongPressListener(Object obj, int callbackType) {
        this.callbackType = callbackType;
        this.target = obj;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.callbackType) {
            case 0: {
                // 1º callback
                PlayerView playerView = (PlayerView) this.target;
                WeakReference<PlayerExoActivity> ref = PlayerExoActivity.activityRef;
                try {
                    View child = playerView.findViewById(R.id.cast_button);
                    if (child instanceof MediaRouteButton) {
                        MediaRouteButton btn = (MediaRouteButton) child;
                        // Posting queues the CastButtonClicker on the view's message queue instead
                        // of running it inside this callback. Returning true marks the long press
                        // as consumed.
                        playerView.post(new CastButtonClicker(btn, 1));
                        return true;
                    }
                } catch (Throwable t) {
                    // ignorado
                }
                // Reached when the child is missing, is not a MediaRouteButton, or when anything
                // above threw. Returning false leaves the long press unconsumed.
                return false;
            }
            default: {
                // 2º callback
                WatchTickerAction action = (WatchTickerAction) this.target;
                WeakReference<PlayerExoActivity> ref = PlayerExoActivity.activityRef;
                action.invoke();
                return true;
            }
        }
    }
}
