/*
 * Three-argument Kotlin callback that receives a String and two Integers and hands them, together
 * with the stored button and PlayerView, to a UiTask run on the activity's UI thread. Because of
 * runOnUiThread, the caller may invoke it from any thread even though the UiTask is given views.
 * Unboxing obj2 or obj3 throws NullPointerException if either is null.
 */
package app.callbacks2;

import android.widget.Button;

import androidx.media3.ui.PlayerView;

import com.valnoria.iptvmax.PlayerExoActivity;

import java.lang.ref.WeakReference;

public final class PlaybackStatusCallback implements kotlin.jvm.functions.Function3<Object, Object, Object, Object>
{
    public final PlayerExoActivity activity;
    public final Button button;
    public final PlayerView playerView;

    public PlaybackStatusCallback(PlayerExoActivity playerExoActivity, Button button, PlayerView playerView) {
        this.activity = playerExoActivity;
        this.button = button;
        this.playerView = playerView;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        PlayerExoActivity playerActivity = this.activity;
        Button button = this.button;
        PlayerView playerView = this.playerView;
        String str = (String) obj;
        int intValue = (Integer) obj2;
        int intValue2 = (Integer) obj3;
        WeakReference<PlayerExoActivity> ref = PlayerExoActivity.activityRef;
        playerActivity.runOnUiThread(new UiTask(str, playerActivity, intValue, intValue2, button, playerView));
        return kotlin.Unit.INSTANCE;
    }
}
