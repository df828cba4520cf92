/*
 * Starts a VideoView as soon as its media is prepared, so playback begins by itself once the
 * source has loaded; the prepared MediaPlayer argument is not used.
 */
package app.callbacks2;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class VideoStartListener implements android.media.MediaPlayer.OnPreparedListener {
    public final VideoView videoView;
    public VideoStartListener(VideoView video) {
        this.videoView = video;
    }
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        int playerWebActivity = com.valnoria.iptvmax.PlayerWebViewActivity.DEFAULT_STATE;
        videoView.start();
    }
}
