package app.ui2

import android.view.View
import app.downloads.ui.MediaListAdapter

/**
 * "Impulsionar" button of a pending request: hands the request to the screen's boost action,
 * unless a boost of it is already running.
 */
class BoostClickListener(val isBoosted: Boolean, val adapter: MediaListAdapter, val item: Pedido) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (isBoosted) return
        adapter.orderResultHandler?.invoke(item)
    }
}
