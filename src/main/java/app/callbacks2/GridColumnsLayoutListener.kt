/*
 * Sets the grid's column count once the list actually has a width. On each global layout pass it
 * checks the host's RecyclerView: the movie screen's list when kind is 0, and the series screen's
 * list for any other kind. When that width is positive, it hands the width, display metrics and
 * layout manager to the host's span update. The host must match kind, or the cast throws
 * ClassCastException.
 */
package app.callbacks2

import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.SeriesActivity

class GridColumnsLayoutListener(
    private val kind: Int,
    private val metrics: DisplayMetrics,
    private val layoutManager: GridLayoutManager,
    private val host: AppCompatActivity
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when (kind) {
            0 -> {
                val filmesActivity = host as FilmesActivity
                // Layout passes that run before measuring report width 0, so the listener stays
                // registered and waits for a later pass.
                if (filmesActivity.binding.recyclerFilmes.width > 0) {
                    // Unregistering before the update makes the span calculation run only once for
                    // each registration.
                    filmesActivity.binding.recyclerFilmes.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val width = filmesActivity.binding.recyclerFilmes.width
                    filmesActivity.updateGridSpan(metrics, layoutManager, width)
                }
            }
            else -> {
                val seriesActivity = host as SeriesActivity
                if (seriesActivity.binding.recyclerView.width > 0) {
                    seriesActivity.binding.recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val width = seriesActivity.binding.recyclerView.width
                    SeriesActivity.updateSpanCount(metrics, seriesActivity, layoutManager, width)
                }
            }
        }
    }
}
