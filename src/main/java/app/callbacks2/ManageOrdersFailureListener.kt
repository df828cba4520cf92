/*
 * Reports failures of the orders screen's Tasks, one message per caseId, as snackbars anchored to
 * the activity's recycler. The length argument 0 equals Snackbar.LENGTH_LONG. Cases 0, 1 and 4
 * share one message.
 */
package app.callbacks2

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.ManageOrdersActivity
import com.google.android.material.snackbar.Snackbar as SnackbarUtils

// caseId selects which failure of the orders screen is being reported
class ManageOrdersFailureListener(private val activity: ManageOrdersActivity, private val caseId: Int) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        when (caseId) {
            0 -> {
                SnackbarUtils.make(activity.recycler, "Erro ao recuperar pedidos", 0).show()
            }

            1 -> {
                SnackbarUtils.make(activity.recycler, "Erro ao recuperar pedidos", 0).show()
            }

            2 -> {
                SnackbarUtils.make(activity.recycler, "Falha ao atualizar grupo", 0).show()
            }

            3 -> {
                SnackbarUtils.make(activity.recycler, "Falha ao remover grupo", 0).show()
            }

            // Cases 4 and 5 also stop the refresh spinner and re-enable the sync button, so the
            // screen is usable for another sync attempt.
            4 -> {
                activity.swipe.isRefreshing = false
                activity.buttonSync.isEnabled = true
                SnackbarUtils.make(activity.recycler, "Erro ao recuperar pedidos", 0).show()
            }

            5 -> {
                activity.swipe.isRefreshing = false
                activity.buttonSync.isEnabled = true
                SnackbarUtils.make(activity.recycler, "Falha ao salvar sincronização", 0).show()
            }

            else -> {
                // Any other caseId, including negatives, is handled as a failed permission check:
                // a toast appears, then the activity closes.
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
    }
}
