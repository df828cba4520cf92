package app.downloads.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatRoom

/**
 * Long press on a row. Kind 0 (movie) and 2 (episode) open the row's menu; 1 (series card) offers
 * to delete every downloaded episode of the series; 4 (chat room) hands the room to the screen's
 * long-press action.
 */
class MediaLongClickListener(val kind: Int, val owner: Any, val item: Any) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        when (kind) {
            0 -> MediaActionListener(owner as MediaRowViewHolder, item as DownloadItem, 2).onClick(v)
            1 -> {
                val adapter = (owner as RecyclerView.ViewHolder).bindingAdapter as? MediaListAdapter ?: return false
                val series = item as EpisodeFilter
                AlertDialog.Builder(v.context)
                    .setTitle(series.seriesTitle)
                    .setMessage("Excluir os ${series.episodes.size} episódios baixados desta série?")
                    .setPositiveButton("Excluir") { _, _ -> series.episodes.forEach { adapter.onAction?.invoke(it, "delete") } }
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
            2 -> EpisodeActionListener(owner as EpisodeViewHolder, item as DownloadItem, 2).onClick(v)
            else -> (owner as MediaListAdapter).activityCallback?.invoke(item as ChatRoom)
        }
        return true
    }
}
