/*
 * Turns a six-argument Kotlin function call into a UI update for DetalhesFilmeActivity. The call
 * carries a movie's poster URL, backdrop URL, title, year, rating and genre. The target views are
 * kept from construction. On each call a MovieDetailsUpdater holding those views and the new
 * values is posted to the UI thread, so the caller may be on any thread.
 */
package app.callbacks2;

import android.widget.ImageView;
import android.widget.TextView;

import com.valnoria.iptvmax.DetalhesFilmeActivity;

public final class DetalhesFilmeUpdater implements kotlin.jvm.functions.Function6<Object, Object, Object, Object, Object, Object, Object> {
    public final DetalhesFilmeActivity activity;
    public final ImageView posterView;
    public final ImageView backdropView;
    public final TextView titleView;
    public final TextView yearView;
    public final TextView genreView;
    public final TextView ratingView;

    public DetalhesFilmeUpdater(DetalhesFilmeActivity detalhesFilmeActivity, ImageView imageView, ImageView imageView2, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.activity = detalhesFilmeActivity;
        this.posterView = imageView;
        this.backdropView = imageView2;
        this.titleView = textView;
        this.yearView = textView2;
        this.genreView = textView3;
        this.ratingView = textView4;
    }

    @Override
    public final Object invoke(Object object, Object object2, Object object3, Object object4, Object object5, Object object6) {
        // The argument order is fixed: the fifth argument is the Double rating and the sixth the
        // genre, so swapping them at the call site throws ClassCastException.
        String posterUrl = (String) object;
        String backdropUrl = (String) object2;
        String title = (String) object3;
        String year = (String) object4;
        Double rating = (Double) object5;
        String genre = (String) object6;
        int defaultValue = DetalhesFilmeActivity.DEFAULT_VALUE;
        DetalhesFilmeActivity detalhesFilmeActivity = this.activity;
        ImageView imageView = this.posterView;
        ImageView imageView2 = this.backdropView;
        TextView textView = this.titleView;
        TextView textView2 = this.yearView;
        TextView textView3 = this.genreView;
        TextView textView4 = this.ratingView;
        // runOnUiThread runs the update at once on the UI thread and otherwise queues it, so
        // invoke may return before the views change.
        detalhesFilmeActivity.runOnUiThread(new MovieDetailsUpdater(detalhesFilmeActivity, posterUrl, backdropUrl, imageView, imageView2, textView, title, textView2, year, textView3, genre, textView4, rating));
        return kotlin.Unit.INSTANCE;
    }
}
