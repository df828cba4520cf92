package app.downloads.ui

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.callbacks2.CallbackDispatcher
import app.callbacks2.DialogClickHandler2
import app.chat.ChatRoom

/**
 * Long press on a row. Kind 0 (movie) and 2 (episode) open the row's menu; 1 (series card) offers
 * to rename the series or delete every downloaded episode of it; 4 (chat room) hands the room to
 * the screen's long-press action.
 */
class MediaLongClickListener(val kind: Int, val owner: Any, val item: Any) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        when (kind) {
            0 -> MediaActionListener(owner as MediaRowViewHolder, item as DownloadItem, 2).onClick(v)
            1 -> {
                val series = item as EpisodeFilter
                AlertDialog.Builder(v.context)
                    .setTitle(series.seriesTitle)
                    .setMessage("Excluir os ${series.episodes.size} episódios baixados desta série?")
                    .setPositiveButton("Excluir", DialogClickHandler2(9, v.context, series))
                    .setNeutralButton("Renomear") { _, _ -> rename(v, series.episodes) }
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
            2 -> EpisodeActionListener(owner as EpisodeViewHolder, item as DownloadItem, 2).onClick(v)
            else -> (owner as MediaListAdapter).activityCallback?.invoke(item as ChatRoom)
        }
        return true
    }

    /** Asks for a new title; the downloads screen's rename stores it on every item and reloads. */
    private fun rename(v: View, items: List<DownloadItem>) {
        val input = EditText(v.context).apply { setText(items.first().title) }
        AlertDialog.Builder(v.context)
            .setTitle("Renomear")
            .setView(input)
            .setPositiveButton("Salvar") { _, _ -> CallbackDispatcher(29, items, v.context).invoke(input.text.toString()) }
            .setNegativeButton("Cancelar", null)
            .show()
    }
}
