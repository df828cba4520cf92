/*
 * Opens the details screen for an order item when a dialog button is clicked, without checking
 * which button it was. Both variants run the same code: the item goes into the intent as
 * "content_item", together with a content_type that matches the target activity.
 */
package app.callbacks2

import android.content.DialogInterface
import android.content.Intent
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.model.ContentItem

internal class OrderItemClickListener2(
    private val variant: Int,
    private val `$activity`: MyOrdersActivity,
    private val `$item`: ContentItem
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (variant) {
            // Only the exact type "movie" opens DetalhesFilmeActivity. Every other value, null
            // included, opens DetalhesSeriesActivity with content_type "series".
            0 -> { MyOrdersActivity.DEFAULT_VALUE; if (`$item`.type == "movie") { val i = Intent(`$activity`, DetalhesFilmeActivity::class.java); i.putExtra("content_type", "movie"); i.putExtra("content_item", `$item`); `$activity`.startActivity(i) } else { val i = Intent(`$activity`, DetalhesSeriesActivity::class.java); i.putExtra("content_type", "series"); i.putExtra("content_item", `$item`); `$activity`.startActivity(i) } }
            else -> { MyOrdersActivity.DEFAULT_VALUE; if (`$item`.type == "movie") { val i = Intent(`$activity`, DetalhesFilmeActivity::class.java); i.putExtra("content_type", "movie"); i.putExtra("content_item", `$item`); `$activity`.startActivity(i) } else { val i = Intent(`$activity`, DetalhesSeriesActivity::class.java); i.putExtra("content_type", "series"); i.putExtra("content_item", `$item`); `$activity`.startActivity(i) } }
        }
    }
}
