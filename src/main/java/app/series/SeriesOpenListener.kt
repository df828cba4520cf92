/*
 * Callback that starts DownloadsSeriesDetailActivity with the series id, title and poster as
 * extras, then returns Unit.
 */
package app.series

import android.content.Context
import android.content.Intent
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity

/**
 * Opens the downloaded episodes of a series: (tmdbId, title, posterPath).
 */
class SeriesOpenListener(val context: Context) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(tmdbId: Any?, title: Any?, poster: Any?): Any? {
        // tmdbId must be a non-null Int; title and poster may be null.
        val intent = Intent(context, DownloadsSeriesDetailActivity::class.java)
            .putExtra("tmdbId", tmdbId as Int)
            .putExtra("title", title as String?)
            .putExtra("poster", poster as String?)
        context.startActivity(intent)
        return Unit
    }
}
