package app.ui2

import android.view.View
import app.callbacks2.EpisodeInfo
import app.callbacks2.SeriesActionHandler

/**
 * Click on an episode row button: hands the episode to its handler. kind 0 is the play button,
 * 1 the third (options) button; both only pass the episode on.
 */
class CategorySpinnerListener(
    val handler: SeriesActionHandler,
    val episode: EpisodeInfo,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        handler.invoke(episode)
    }
}
