package app.downloads.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.valnoria.iptvmax.PlayerExoActivity

/**
 * Play button of a finished download: kind 0 (movie) hands the item to the downloads screen's play
 * action; kind 1 (episode) opens the player on the local file.
 */
class DialogContext(val adapter: MediaListAdapter, val item: DownloadItem, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            adapter.fragmentActivity?.invoke(item)
            return
        }
        val local = item.localUri
        if (local.isNullOrBlank()) {
            Toast.makeText(v.context, "Arquivo sem caminho local", Toast.LENGTH_SHORT).show()
            return
        }
        v.context.startActivity(
            Intent(v.context, PlayerExoActivity::class.java)
                .putExtra(PlayerExoActivity.EXTRA_ROOM_URI, Uri.parse(local).toString())
                .putExtra(PlayerExoActivity.EXTRA_MEDIA_MODEL, item.title)
                .putExtra(PlayerExoActivity.EXTRA_DRM_MODEL, item.seriesTitle)
        )
    }
}
