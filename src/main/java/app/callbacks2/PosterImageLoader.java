/*
 * Runnable that uses Glide to load a poster path into an ImageView, or shows the fallback drawable
 * when the path is null or empty. The size field picks the remote image width: 0 uses the w500
 * base and any other value the w780 base. Nothing is changed if the activity is finishing or
 * destroyed. The URL keeps the placeholder and error drawable the same as the fallback, so a
 * failed load looks like a missing path.
 */
package app.callbacks2;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valnoria.iptvmax.DetalhesSeriesActivity;

public final class PosterImageLoader implements Runnable {
    public final String posterPath;
    public final DetalhesSeriesActivity activity;
    /**
     * Acts as a switch rather than a pixel size: only 0 differs from every other value.
     */
    public final int size;
    public final ImageView imageView;

    public PosterImageLoader(DetalhesSeriesActivity detalhesSeriesActivity, String posterPath, ImageView imageView, int size) {
        this.size = size;
        this.activity = detalhesSeriesActivity;
        this.posterPath = posterPath;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        DetalhesSeriesActivity detalhesSeriesActivity = this.activity;
        String posterPath = this.posterPath;
        ImageView imageView = this.imageView;
        switch (this.size) {
            case 0: {
                int initialValue = DetalhesSeriesActivity.initialValue;
                // Checked first, so no Glide load or image change is started once the activity is
                // going away.
                if (!detalhesSeriesActivity.isFinishing() && !detalhesSeriesActivity.isDestroyed()) {
                    if (posterPath != null && posterPath.length() != 0) {
                        // The path is appended with no separator, so a path such as "/abc.jpg"
                        // must bring its own leading slash.
                        String url = "https://image.tmdb.org/t/p/w500".concat(posterPath);
                        // 2131231131 is the fallback poster drawable
                        Glide.with(imageView).load(url).placeholder(2131231131).error(2131231131).centerCrop().into(imageView);
                    } else {
                        // A null or empty path sets the fallback directly, with no Glide request.
                        imageView.setImageResource(2131231131);
                    }
                }
                return;
            }
            default: {
                int initialValue = DetalhesSeriesActivity.initialValue;
                if (!detalhesSeriesActivity.isFinishing() && !detalhesSeriesActivity.isDestroyed()) {
                    if (posterPath != null && posterPath.length() != 0) {
                        String url = "https://image.tmdb.org/t/p/w780".concat(posterPath);
                        Glide.with(imageView).load(url).placeholder(2131231131).error(2131231131).centerCrop().into(imageView);
                    } else {
                        imageView.setImageResource(2131231131);
                    }
                }
                return;
            }
        }
    }
}
