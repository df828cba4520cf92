package tasks

import androidx.recyclerview.widget.RecyclerView
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.ContentItem

/**
 * Download-progress poll of the details screens, re-posted every second while the screen is
 * resumed: kind 3 refreshes the movie's download button, kind 4 the episode rows.
 */
class ProgressRunnable(val activity: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                val host = activity as DetalhesFilmeActivity
                val item = host.intent.getSerializableExtra("content_item") as? ContentItem
                if (item != null) host.updateDownloadState(item)
                host.handler.postDelayed(this, 1000L)
            }
            else -> {
                val host = activity as DetalhesSeriesActivity
                host.findViewById<RecyclerView>(R.id.recyclerEpisodes)?.adapter?.notifyDataSetChanged()
                host.uiHandler.postDelayed(this, 1000L)
            }
        }
    }
}
