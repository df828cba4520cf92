package app.callbacks2

import android.widget.Toast
import com.valnoria.iptvmax.ManageOrdersActivity

/**
 * Success of an order status change on pedidos/all (FavoriteActionCallback, order flow): tells the
 * admin the new status and reloads the grouped orders.
 */
class OrderStatusUpdatedCallback(
    val activity: ManageOrdersActivity,
    val newStatus: String,
    val mediaType: String,
    val tmdbId: Int
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        Toast.makeText(activity, "Status atualizado: $newStatus", Toast.LENGTH_SHORT).show()
        activity.loadOrders()
        return Unit
    }
}
