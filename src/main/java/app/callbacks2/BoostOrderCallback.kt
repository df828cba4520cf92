/*
 * After a boost completes, reloads the activity's orders and shows a short snackbar on its
 * recycler. It then reports true to the wrapped callback and ignores its own argument.
 */
package app.callbacks2

import com.google.android.material.snackbar.Snackbar as SnackbarUtils
import com.google.android.material.snackbar.Snackbar
import com.valnoria.iptvmax.MyOrdersActivity

class BoostOrderCallback(
    private val activity: MyOrdersActivity,
    private val callback: (Any?) -> Any?,
) : (Any?) -> Any? {
    override fun invoke(t: Any?): Any {
            activity.loadOrders()
            SnackbarUtils.make(activity.recycler, "Pedido impulsionado!", Snackbar.LENGTH_SHORT).show()
            callback.invoke(true)
            return Unit
    }
}
