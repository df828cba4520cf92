/*
 * Click handler for a player's play and pause buttons, bound to a PlayerChannelActivity and the
 * two ImageButtons. Mode 0 acts as play and any other mode as pause. Each sets playWhenReady on
 * the activity's ExoPlayer, swaps which button is visible, and logs the player state before and
 * after under the activity's log tag. Errors inside the action are logged as warnings and
 * swallowed.
 */
package app.callbacks2;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.valnoria.iptvmax.PlayerChannelActivity;

import androidx.media3.exoplayer.ExoPlayer;

public final class PlaybackControlClickListener implements View.OnClickListener {
    /**
     * 0 makes the listener a play action; every other value makes it a pause action.
     */
    public final int mode;
    public final PlayerChannelActivity activity;
    public final ImageButton playButton;
    public final ImageButton pauseButton;

    public PlaybackControlClickListener(PlayerChannelActivity playerChannelActivity, ImageButton imageButton, ImageButton imageButton2, int i) {
        this.mode = i;
        this.activity = playerChannelActivity;
        this.playButton = imageButton;
        this.pauseButton = imageButton2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ImageButton imageButton = this.playButton;
                PlayerChannelActivity playerChannelActivity = this.activity;
                // The before and after log lines print null for both values when the activity has
                // no player yet.
                Log.d(playerChannelActivity.logTag, "[controls] play clicked; isPlayingBefore=" + (playerChannelActivity.player != null ? Boolean.valueOf(playerChannelActivity.player.isPlaying()) : null) + " playWhenReadyBefore=" + (playerChannelActivity.player != null ? Boolean.valueOf(playerChannelActivity.player.getPlayWhenReady()) : null));
                try {
                    ExoPlayer mediaPlayer2 = playerChannelActivity.player;
                    // A null player skips only this call; the buttons below are still swapped.
                    if (mediaPlayer2 != null) {
                        mediaPlayer2.setPlayWhenReady(true);
                    }
                    // 8 is View.GONE and 0 is View.VISIBLE: the play button is hidden and the
                    // pause button shown in its place.
                    imageButton.setVisibility(8);
                    ImageButton imageButton2 = this.pauseButton;
                    if (imageButton2 != null) {
                        imageButton2.setVisibility(0);
                    }
                    Log.d(playerChannelActivity.logTag, "[controls] play() called; isPlayingAfter=" + (playerChannelActivity.player != null ? Boolean.valueOf(playerChannelActivity.player.isPlaying()) : null) + " playWhenReadyAfter=" + (playerChannelActivity.player != null ? Boolean.valueOf(playerChannelActivity.player.getPlayWhenReady()) : null));
                    return;
                } catch (Throwable th) {
                    Log.w(playerChannelActivity.logTag, "[controls] play() error", th);
                    return;
                }
            default:
                ImageButton imageButton3 = this.pauseButton;
                PlayerChannelActivity playerChannelActivity2 = this.activity;
                // Pause mirrors play: playWhenReady goes to false, the play button is shown again
                // and the pause button is hidden.
                Log.d(playerChannelActivity2.logTag, "[controls] pause clicked; isPlayingBefore=" + (playerChannelActivity2.player != null ? Boolean.valueOf(playerChannelActivity2.player.isPlaying()) : null) + " playWhenReadyBefore=" + (playerChannelActivity2.player != null ? Boolean.valueOf(playerChannelActivity2.player.getPlayWhenReady()) : null));
                try {
                    ExoPlayer mediaPlayer22 = playerChannelActivity2.player;
                    if (mediaPlayer22 != null) {
                        mediaPlayer22.setPlayWhenReady(false);
                    }
                    ImageButton imageButton4 = this.playButton;
                    if (imageButton4 != null) {
                        imageButton4.setVisibility(0);
                    }
                    imageButton3.setVisibility(8);
                    Log.d(playerChannelActivity2.logTag, "[controls] pause() called; isPlayingAfter=" + (playerChannelActivity2.player != null ? Boolean.valueOf(playerChannelActivity2.player.isPlaying()) : null) + " playWhenReadyAfter=" + (playerChannelActivity2.player != null ? Boolean.valueOf(playerChannelActivity2.player.getPlayWhenReady()) : null));
                    return;
                } catch (Throwable th2) {
                    Log.w(playerChannelActivity2.logTag, "[controls] pause() error", th2);
                    return;
                }
        }
    }
}
