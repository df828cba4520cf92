package app.callbacks2

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.ManageOrdersActivity

/**
 * Failure side of the users read that follows the orders load (kind 3): the requests cannot be
 * matched with premium users, so the screen reports that the orders could not be recovered.
 */
class FailureListener(
    val orders: List<*>,
    val kind: Int,
    val activity: ManageOrdersActivity,
    val ordersByUser: Map<*, *>
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e("ManageOrdersActivity", "Falha ao carregar usuários (${orders.size} pedidos)", e)
        ManageOrdersFailureListener(activity, 1).onFailure(e)
    }
}
