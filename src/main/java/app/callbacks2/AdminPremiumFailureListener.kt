/*
 * Handles failed Firestore tasks for the premium configuration screen, with kind choosing the
 * case: 0 for a failed load, 1 for a failed save, and any other value for a failed permission
 * check.
 */
package app.callbacks2

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.AdminPremiumConfigActivity

class AdminPremiumFailureListener(private val activity: AdminPremiumConfigActivity, private val kind: Int) :
    OnFailureListener {

    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                activity.progressView.visibility = View.GONE
                val error = e.message
                Toast.makeText(
                    activity,
                    "Erro ao carregar: $error",
                    Toast.LENGTH_LONG
                ).show()
            }

            1 -> {
                activity.progressView.visibility = View.GONE
                val error = e.message
                Toast.makeText(
                    activity,
                    "Erro ao salvar: $error",
                    Toast.LENGTH_LONG
                ).show()
            }

            else -> {
                // Unlike the load and save cases, this case leaves the spinner alone and closes
                // the activity after the toast, so a failed check always ends the screen.
                Toast.makeText(
                    activity,
                    "Falha ao verificar permissão",
                    Toast.LENGTH_SHORT
                ).show()
                activity.finish()
            }
        }
    }
}
