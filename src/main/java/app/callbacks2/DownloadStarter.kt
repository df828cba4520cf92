package app.callbacks2

import android.widget.Button
import android.widget.Toast
import app.downloads.ui.DownloadStore
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.ContentItem

/**
 * Starts a movie download from its signed URL unless one for the same title is already queued,
 * running or done.
 */
object DownloadStarter {
    // The signed-URL callback arrives on a worker thread; toasts and the download start run on the UI thread.
    fun startIfNeeded(activity: DetalhesFilmeActivity, url: String?, tmdbId: Int, item: ContentItem, isMovie: Boolean) = activity.runOnUiThread {
        ready(activity, item)
        if (url.isNullOrBlank()) {
            Toast.makeText(activity, "Falha ao obter URL do vídeo.", Toast.LENGTH_LONG).show()
            return@runOnUiThread
        }
        val type = if (isMovie) "movie" else "episode"
        val existing = DownloadStore.getAll(activity).firstOrNull {
            it.type == type && it.tmdbId == tmdbId && it.status in setOf("pending", "running", "success")
        }
        if (existing != null) {
            Toast.makeText(activity, "Download já em andamento", Toast.LENGTH_SHORT).show()
            return@runOnUiThread
        }
        activity.startDownload(item, url)
    }

    // ClickDispatcher 3 disables "Assistir" and shows the spinner while the download is prepared;
    // once the signed URL is in (or failed) the play button works again and the spinner follows the store.
    fun ready(activity: DetalhesFilmeActivity, item: ContentItem) = activity.runOnUiThread {
        activity.findViewById<Button>(R.id.btnAssistir).apply { isEnabled = true; text = "Assistir" }
        activity.updateDownloadState(item)
    }
}
