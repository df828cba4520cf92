/*
 * Moves a three-value result onto the main thread. The posted task's own kind mirrors this
 * callback's: 0 for kind 0 and 1 for any other kind.
 */
package app.callbacks2;

import com.valnoria.iptvmax.PlayerExoActivity;

import java.lang.ref.WeakReference;

/**
 * Receives a message with two integer values and runs a NextEpisodeUpdateTask through the activity.
 */
public final class PlayerUiCallback implements kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
    public final int kind;
    public final PlayerExoActivity activity;

    public PlayerUiCallback(PlayerExoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object message, Object duration, Object extra) {
        switch (kind) {
            case 0:
                String m = (String) message;
                int d = (Integer) duration;
                int e = (Integer) extra;
                PlayerExoActivity playerExoActivity = activity;
                WeakReference unused = PlayerExoActivity.instanceRef;
                // runOnUiThread runs the task at once when already on the UI thread and otherwise
                // queues it, in which case invoke returns Unit without waiting.
                playerExoActivity.runOnUiThread(new NextEpisodeUpdateTask(m, d, e, activity, 0));
                break;
            default:
                String m3 = (String) message;
                int d3 = (Integer) duration;
                int e3 = (Integer) extra;
                PlayerExoActivity playerExoActivity3 = activity;
                WeakReference unused2 = PlayerExoActivity.instanceRef;
                playerExoActivity3.runOnUiThread(new NextEpisodeUpdateTask(m3, d3, e3, activity, 1));
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

}
