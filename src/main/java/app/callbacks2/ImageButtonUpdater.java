/*
 * Player listener that switches a button between the system pause and play icons whenever playback
 * starts or stops; a null button is ignored.
 */
package app.callbacks2;

import android.widget.ImageButton;

import androidx.media3.common.Player;

public final class ImageButtonUpdater implements Player.Listener {

    public final ImageButton button;
    public ImageButtonUpdater(ImageButton imageButton){
        this.button = imageButton;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (button != null) {
            button.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

}
