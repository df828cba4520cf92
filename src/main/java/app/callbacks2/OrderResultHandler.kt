/*
 * Turns the one argument from a MyOrdersActivity callback into one of four actions chosen by kind.
 * The firstLoad flag is shared: kinds 0 and 2 write it, and kind 1 reads it to decide whether an
 * order is sent directly or only after a rewarded ad, so kind 1 depends on firstLoad already being
 * set. The else branch ends by building a kind 0 handler for checkAdFree, which starts the cycle
 * again.
 */
package app.callbacks2

import com.valnoria.iptvmax.MyOrdersActivity
import app.ui2.Pedido as OrderItem
import app.callbacks2.ActionTask as RewardedFallback
import app.callbacks2.ActivityActionRunner as RewardedCallback
import app.callbacks2.BooleanForwarder as OrderActionCallback
import app.callbacks2.CallbackDispatcher as OrderAction
import com.google.android.material.snackbar.Snackbar as SnackbarUtils

/**
 * Lambdas de 1 argumento do [MyOrdersActivity], selecionadas por [kind].
 */
class OrderResultHandler(
    val activity: MyOrdersActivity,
    /** 0 = recebe o status e mostra o anúncio se preciso, 1 = pedido clicado, 2 = só guarda o status, demais = pedido enviado */
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        val a = activity
        when (kind) {
            0 -> {
                // The argument must be a Boolean or the cast throws. When it is false, a rewarded
                // ad is shown and orders are reloaded from its first callback, while its second
                // callback does nothing.
                a.firstLoad = it as Boolean
                if (!a.firstLoad) a.rewardedManager.showRewarded(a, { a.loadOrders() }, {})
            }
            1 -> {
                val o = it as OrderItem
                val adapter = a.adapter
                val id = o.orderId
                @Suppress("UNCHECKED_CAST")
                (adapter.boostingIds as LinkedHashSet<String>).add(id)
                val idx = (adapter.mItems as List<*>).indexOfFirst { item -> (item as OrderItem).orderId == id }
                // Only the matching row is redrawn. If no item has this id, indexOfFirst gives -1
                // and the whole list is refreshed instead.
                if (idx >= 0) adapter.notifyItemChanged(idx) else adapter.notifyDataSetChanged()
                val action = OrderAction(19, a, o)
                // Sem anúncio envia direto; caso contrário passa antes pelo anúncio recompensado
                if (a.firstLoad) {
                    // A true firstLoad skips the ad, so the status update goes out at once.
                    a.updateOrderStatus(o.contentId, OrderActionCallback(action, 0), o.mediaType)
                } else {
                    a.rewardedManager.showRewarded(a, RewardedCallback(a, 2, o, action), RewardedFallback(7, a, action))
                }
            }
            2 -> {
                a.firstLoad = it as Boolean
            }
            else -> {
                SnackbarUtils.make(a.recycler, "Pedido enviado!", 0).show()
                a.loadOrders()
                // Checking again with a kind 0 handler lets a false result show the rewarded ad
                // after a sent order.
                a.checkAdFree(OrderResultHandler(a, 0))
            }
        }
    }
}
