package app.callbacks2

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import app.chat.ContentCache
import app.chat.ContentsCallback
import app.chat.ContentsLoader
import com.valnoria.iptvmax.MyOrdersActivity
import java.util.Locale

/**
 * Opens the chosen order's content. Each position in items must hold a SearchItem, or the cast
 * throws ClassCastException.
 */
class OrderItemClickListener(val items: ArrayList<*>, val dialog: AlertDialog, val activity: MyOrdersActivity, val filter: String) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
        val DEFAULT_VALUE = MyOrdersActivity.DEFAULT_VALUE
        val item = items[position] as SearchItem
        // The picker dialog is closed before loading starts, even when loading happens on another
        // thread.
        dialog.dismiss()
        val mediaFilter = filter
        val isEqual: Boolean = mediaFilter.equals("tv", ignoreCase = true)
        // "tv" in any case becomes "series"; other filters are lowercased, e.g. "Movie" gives
        // "movie".
        val mediaType = if (isEqual) "series" else mediaFilter.lowercase(Locale.ROOT)
        val id = item.id
        val ordersActivity = activity
        val callbackAdapter = ContentFilterCallback(mediaType, ordersActivity, item, mediaFilter, 0)
        val callback = ContentsCallback(callbackAdapter, id)
        // Use the cached contents when present, otherwise load them on a background thread
        val contents = ContentCache.contents
        if (contents != null) {
            callback.invoke(contents)
        } else {
            Thread(ContentsLoader(ordersActivity, callback)).start()
        }
    }
}
