/*
 * Click handler for the continue choice of the resume dialog. It seeks the player to the saved
 * position and lets playback start. It then sets resumeHandled on the activity, starts the watch
 * ticker, and finally dismisses the dialog.
 */
package app.callbacks2;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import com.valnoria.iptvmax.PlayerExoActivity;

import java.lang.ref.WeakReference;

public final class ResumeClickListener implements View.OnClickListener {

    public final long resumePositionMs;
    public final ExoPlayer player;
    public final PlayerExoActivity activity;
    public final Dialog dialog;

    public ResumeClickListener(long resumePositionMs, ExoPlayer player, PlayerExoActivity playerExoActivity, Dialog dialog) {
        this.resumePositionMs = resumePositionMs;
        this.player = player;
        this.activity = playerExoActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        long positionMs = this.resumePositionMs;
        ExoPlayer exoPlayer = this.player;
        PlayerExoActivity playerActivity = this.activity;
        Dialog resumeDialog = this.dialog;
        WeakReference<PlayerExoActivity> ref = PlayerExoActivity.activityRef;

        Log.d("PlayerExoProgress", "Usuário escolheu CONTINUAR de onde parou (" + positionMs + " ms)");

        // retoma a partir da posição salva
        exoPlayer.seekTo(positionMs);
        exoPlayer.setPlayWhenReady(true);
        // resumeHandled is set on the activity so the rest of the activity can tell that the
        // resume prompt has been answered.
        playerActivity.resumeHandled = true;
        playerActivity.startWatchTicker();

        resumeDialog.dismiss();
    }
}
