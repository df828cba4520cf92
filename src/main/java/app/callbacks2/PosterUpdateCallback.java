/*
 * A Kotlin one-argument callback that takes a poster path and passes it, with the stored
 * ImageView, to a PosterImageLoader. The loader is posted with runOnUiThread, so it runs on the UI
 * thread whichever thread invokes this.
 */
package app.callbacks2;

import android.widget.ImageView;

import com.valnoria.iptvmax.DetalhesSeriesActivity;

import kotlin.Unit;

public final class PosterUpdateCallback implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int mode;
    public final DetalhesSeriesActivity activity;
    public final ImageView posterView;

    public PosterUpdateCallback(DetalhesSeriesActivity detalhesSeriesActivity, ImageView imageView, int i) {
        this.mode = i;
        this.activity = detalhesSeriesActivity;
        this.posterView = imageView;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        ImageView imageView = this.posterView;
        DetalhesSeriesActivity detalhesSeriesActivity = this.activity;
        // The argument must be a String or null; any other type throws ClassCastException here.
        String posterPath = (String) obj;
        switch (i) {
            // The modes map inversely: mode 0 creates the loader with mode 1, and every other mode
            // creates it with mode 0.
            case 0:
                int i2 = DetalhesSeriesActivity.initialValue;
                detalhesSeriesActivity.runOnUiThread(new PosterImageLoader(detalhesSeriesActivity, posterPath, imageView, 1));
                break;
            default:
                int i3 = DetalhesSeriesActivity.initialValue;
                detalhesSeriesActivity.runOnUiThread(new PosterImageLoader(detalhesSeriesActivity, posterPath, imageView, 0));
                break;
        }
        return unit;
    }
}
