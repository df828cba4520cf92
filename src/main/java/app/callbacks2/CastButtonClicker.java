/*
 * Runnable that calls performClick() on a MediaRouteButton, the same as if the user had tapped it.
 */
package app.callbacks2;

import androidx.mediarouter.app.MediaRouteButton;

import com.valnoria.iptvmax.PlayerChannelActivity;
import com.valnoria.iptvmax.PlayerExoActivity;

import java.lang.ref.WeakReference;

public final class CastButtonClicker implements Runnable {
    public final MediaRouteButton button;
    /**
     * Branch 0 reads PlayerChannelActivity's static reference and every other value reads
     * PlayerExoActivity's; each branch then performs the same click on button.
     */
    public final int mode;

    public CastButtonClicker(MediaRouteButton mediaRouteButton, int mode) {
        this.mode = mode;
        this.button = mediaRouteButton;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MediaRouteButton mediaRouteButton = this.button;
                WeakReference currentInstance = PlayerChannelActivity.currentInstance;
                // performClick() runs the button's own click handling, so it touches the view and
                // has to run on the main thread like any other view call.
                mediaRouteButton.performClick();
                return;
            }
            case 1: {
                MediaRouteButton mediaRouteButton = this.button;
                WeakReference activityRef = PlayerExoActivity.activityRef;
                mediaRouteButton.performClick();
                return;
            }
            default: {
                MediaRouteButton mediaRouteButton = this.button;
                WeakReference activityRef = PlayerExoActivity.activityRef;
                mediaRouteButton.performClick();
                return;
            }
        }
    }
}
