// Stand-in for Media3's ExoPlayer interface and its Builder. The built player is a renderer
// stand-in: it keeps the player's state and decodes nothing (see ExoPlayerImpl).
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

public interface ExoPlayer extends Player {

    final class Builder {
        public Builder(Context context) {}

        /** The stand-in fetches and decodes nothing, so the factory's settings go unused. */
        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayerImpl();
        }
    }
}
