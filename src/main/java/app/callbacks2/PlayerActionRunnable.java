/*
 * Runnable that performs one player-screen action chosen by kind. Kind 0 opens the subtitle track
 * dialog, kinds 1 to 3 set watchCapEnabled on the activity, and any other kind finishes the
 * activity.
 */
package app.callbacks2;

import com.valnoria.iptvmax.PlayerExoActivity;

import java.lang.ref.WeakReference;

public final class PlayerActionRunnable implements Runnable {
    public final int kind;
    public final PlayerExoActivity activity;

    public PlayerActionRunnable(PlayerExoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                PlayerExoActivity player = activity;
                WeakReference unused = PlayerExoActivity.instanceRef;
                player.showSubtitleTrackDialog();
                break;
            case 1:
                // Kinds 1, 2 and 3 all set the same flag to true, and none of them clears it.
                activity.watchCapEnabled = true;
                break;
            case 2:
                activity.watchCapEnabled = true;
                break;
            case 3:
                activity.watchCapEnabled = true;
                break;
            default:
                try {
                    // A Throwable from finish is caught, so run never propagates it.
                    activity.finish();
                } catch (Throwable th) {
                    // failures while finishing are ignored
                }
                break;
        }
    }
}
