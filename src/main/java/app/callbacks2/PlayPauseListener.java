/*
 * Listens to player events and keeps a play/pause button showing pause while playing and play
 * otherwise. Mode 0 reads the state from an ExoPlayer and tolerates a null button, while mode 1
 * does the same without a null check. Other modes read the state from the activity's player field
 * and treat a null player as not playing. In those other modes, reaching the ended state also asks
 * the activity to queue the next episode.
 */
package app.callbacks2;

import android.util.Log;
import android.widget.ImageButton;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.media3.common.Player;

/**
 * Keeps a play/pause button in sync. In mode 0 player must be an ExoPlayer, in mode 1 an
 * ExoPlayer, otherwise the PlayerExoActivity. A mismatch fails at the cast.
 */
public final class PlayPauseListener implements Player.Listener {

    public final Object player;
    public final ImageButton button;
    public final int mode;
    public PlayPauseListener(ImageButton imageButton, Object media3PlayerImageAdapter, int mode) {
        this.mode = mode;
        this.button = imageButton;
        this.player = media3PlayerImageAdapter;
    }

    @Override
    public void onPlayWhenReadyChanged(boolean managed, int sourceType) {
        switch (mode){
            case 0:
                if (button != null) {
                    button.setImageResource(((ExoPlayer) player).isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                }
                break;
            case 1:
                final int pauseOrPlay = ((Player)(ExoPlayer) player).isPlaying()
                        ? android.R.drawable.ic_media_pause
                        : android.R.drawable.ic_media_play;
                button.setImageResource(pauseOrPlay);
                break;
            default:
                final com.valnoria.iptvmax.PlayerExoActivity playerCompatActivity = (com.valnoria.iptvmax.PlayerExoActivity) player;
                // A null player field shows the play icon instead of throwing.
                final int icon = (playerCompatActivity.player != null && ((Player) playerCompatActivity.player).isPlaying()) ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
                button.setImageResource(icon);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean playing) {
        switch (mode){
            case 0:
                if (button != null) {
                    button.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                }
                break;
            case 1:
                final int isPlaying = playing
                        ? android.R.drawable.ic_media_pause
                        : android.R.drawable.ic_media_play;
                button.setImageResource(isPlaying);
                break;
            default:
                final int playPauseInt = playing
                        ? android.R.drawable.ic_media_pause
                        : android.R.drawable.ic_media_play;
                button.setImageResource(playPauseInt);
        }
    }

    @Override
    public void onPlaybackStateChanged(int sourceType) {
        switch (mode){
            case 0:
                if (button != null) {
                    button.setImageResource(((ExoPlayer) player).isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                }
                break;
            case 1:
                final int pauseOrPlay = ((Player)(ExoPlayer) player).isPlaying()
                        ? android.R.drawable.ic_media_pause
                        : android.R.drawable.ic_media_play;
                button.setImageResource(pauseOrPlay);
                break;
            default:
                final com.valnoria.iptvmax.PlayerExoActivity playerCompatActivity = (com.valnoria.iptvmax.PlayerExoActivity) player;
                final int icon = (playerCompatActivity.player != null && ((Player) playerCompatActivity.player).isPlaying()) ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
                button.setImageResource(icon);

                // Se chegou ao fim da reprodução (estado 4), tente enfileirar o próximo episódio
                if (sourceType == 4) {
                    // Any error while queueing is swallowed so it cannot escape the player's
                    // listener callback; the icon has already been updated above.
                    try {
                        Log.d(playerCompatActivity.logTag, "[next] onPlaybackStateChanged: STATE_ENDED -> enqueueNextEpisodeIfEligible");
                        playerCompatActivity.tryEnqueueNextEpisode();
                    } catch (Throwable ignored) {}
                }
        }
    }

}
