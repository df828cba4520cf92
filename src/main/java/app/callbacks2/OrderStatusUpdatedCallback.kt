package app.callbacks2

import com.valnoria.iptvmax.ManageOrdersActivity

/**
 * Success of an order status change on pedidos/all (FavoriteActionCallback, order flow): hands over
 * to ResultHandler 0, which tells the admin, reloads the grouped orders and, for "adicionado", asks
 * whether to notify the requesters.
 */
class OrderStatusUpdatedCallback(
    val activity: ManageOrdersActivity,
    val newStatus: String,
    val mediaType: String,
    val tmdbId: Int
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? = ResultHandler(activity, newStatus, mediaType, tmdbId).invoke(result)
}
