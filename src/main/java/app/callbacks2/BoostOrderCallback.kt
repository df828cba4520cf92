package app.callbacks2

import app.listeners.ResultCallback
import app.utils.SnackbarUtils
import com.google.android.material.snackbar.Snackbar
import com.valnoria.iptvmax.MyOrdersActivity

class BoostOrderCallback(
    private val activity: MyOrdersActivity,
    private val callback: ResultCallback,
) : ResultCallback {
    override fun invoke(t: Any?): Any {
            activity.loadOrders()
            SnackbarUtils.make(activity.recycler, "Pedido impulsionado!", Snackbar.LENGTH_SHORT).show()
            callback.invoke(true)
            return Unit
    }
}
