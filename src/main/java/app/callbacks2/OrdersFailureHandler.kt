package app.callbacks2

import com.valnoria.iptvmax.MyOrdersActivity
import com.google.android.material.snackbar.Snackbar as SnackbarUtils

/**
 * Failure listeners do [MyOrdersActivity], selecionados por [kind]:
 * mostram um aviso no recycler.
 */
class OrdersFailureHandler(
    val activity: MyOrdersActivity,
    /** 0 = erro ao salvar pedido, demais = erro ao verificar pedidos */
    val kind: Int,
) : com.google.android.gms.tasks.OnFailureListener {

    /**
     * The exception itself is never shown, only a fixed message per kind.
     */
    override fun onFailure(e: Exception) {
        val a = activity
        when (kind) {
            // Every kind other than 0 shows the check error.
            0 -> showSaveError(a)
            else -> showCheckError(a)
        }
    }

    private fun showSaveError(a: MyOrdersActivity) {
        SnackbarUtils.make(a.recycler, "Erro ao salvar pedido", 0).show()
    }

    private fun showCheckError(a: MyOrdersActivity) {
        SnackbarUtils.make(a.recycler, "Erro ao verificar pedidos", 0).show()
    }
}
