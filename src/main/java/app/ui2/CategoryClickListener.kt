package app.ui2

import android.view.View
import app.downloads.ui.MediaListAdapter
import com.valnoria.iptvmax.model.CanalCategoria

/**
 * Buttons of a channel category row (admin): action 0 edits the category, 1 deletes it.
 */
class CategoryClickListener(val adapter: MediaListAdapter, val category: CanalCategoria, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (action == 0) adapter.channelAdminHandler?.invoke(category) else adapter.listener?.invoke(category)
    }
}
