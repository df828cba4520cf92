package app.ui2

import android.view.View
import app.callbacks2.ManageOrdersDialogAction
import app.ui.ContentAdapter

/**
 * Buttons of a grouped content request row (admin manage orders): action 0 approve, 1 deny,
 * 2 remove. Each hands the group's mediaType and contentId to the matching dialog action.
 */
class PostClickListener(val adapter: ContentAdapter, val group: GroupedPedido, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialogAction = when (action) {
            0 -> adapter.extra1
            1 -> adapter.extra2
            else -> adapter.extra3
        } as ManageOrdersDialogAction
        dialogAction.invoke(group.mediaType, group.contentId)
    }
}
