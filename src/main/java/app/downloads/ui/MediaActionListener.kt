package app.downloads.ui

import android.view.View
import android.widget.PopupMenu
import androidx.work.WorkManager

/**
 * Buttons of a downloaded-movie row: 0 delete (failed download), 1 cancel (running or pending),
 * 2 overflow menu (save to gallery, share, delete). Actions go to the downloads screen.
 */
class MediaActionListener(val holder: MediaRowViewHolder, val item: DownloadItem, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val adapter = holder.bindingAdapter as? MediaListAdapter ?: return
        when (kind) {
            0 -> adapter.onAction?.invoke(item, "delete")
            1 -> WorkManager.getInstance(v.context).cancelAllWorkByTag(item.id)
            else -> {
                val menu = PopupMenu(v.context, v)
                menu.menu.add(0, 1, 0, "Salvar na galeria")
                menu.menu.add(0, 2, 1, "Compartilhar")
                menu.menu.add(0, 3, 2, "Excluir")
                menu.setOnMenuItemClickListener { choice ->
                    val action = when (choice.itemId) {
                        1 -> "gallery"
                        2 -> "share"
                        else -> "delete"
                    }
                    adapter.onAction?.invoke(item, action)
                    true
                }
                menu.show()
            }
        }
    }
}
