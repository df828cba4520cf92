package app.downloads.ui

import android.view.View
import android.widget.PopupMenu
import androidx.work.WorkManager

/**
 * Buttons of a downloaded-episode row: 0 delete (failed download), 1 cancel (running or pending),
 * 2 overflow menu. The series screen's action codes are 0 share, 1 save to gallery, 2 delete.
 */
class EpisodeActionListener(val holder: EpisodeViewHolder, val item: DownloadItem, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val adapter = holder.bindingAdapter as? MediaListAdapter ?: return
        when (kind) {
            0 -> adapter.onEpisodeAction?.invoke(item, 2)
            1 -> WorkManager.getInstance(v.context).cancelAllWorkByTag(item.id)
            else -> {
                val menu = PopupMenu(v.context, v)
                menu.menu.add(0, 0, 0, "Compartilhar")
                menu.menu.add(0, 1, 1, "Salvar na galeria")
                menu.menu.add(0, 2, 2, "Excluir")
                menu.setOnMenuItemClickListener { choice ->
                    adapter.onEpisodeAction?.invoke(item, choice.itemId)
                    true
                }
                menu.show()
            }
        }
    }
}
