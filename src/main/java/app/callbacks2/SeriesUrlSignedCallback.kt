package app.callbacks2

import app.callbacks2.UiTask as SeriesPlayRunnable
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.model.ContentItem

/**
 * Callback que recebe a URL assinada de um episódio e repassa o
 * tratamento para a UI thread.
 */
class SeriesUrlSignedCallback(
    private val activity: DetalhesSeriesActivity,
    private val target: MultiTypeHolder,
    private val item: ContentItem,
    private val season: Int,
    private val episode: Int
) : (String?) -> Unit {
    override fun invoke(signedUrl: String?) {
        // runOnUiThread runs the runnable at once when already on the UI thread, and otherwise
        // queues it. This keeps the view work in SeriesPlayRunnable on the main thread.
        activity.runOnUiThread(
            SeriesPlayRunnable(target, signedUrl, activity, item, season, episode, 0)
        )
    }
}
