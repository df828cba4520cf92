/*
 * Failure handler for ProfilePhotoBackfillActivity tasks. Mode 0 appends a failed dry-run user
 * listing to the activity output, and mode 1 reports a token failure by toast; both disable the
 * controls. Any other mode reports a failed permission check and closes the screen.
 */
package app.callbacks2

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.ProfilePhotoBackfillActivity

class ProfileBackfillFailureListener(
    val activity: ProfilePhotoBackfillActivity,
    val mode: Int
) : OnFailureListener {

    override fun onFailure(error: Exception) {
        when (mode) {
            0 -> {
                activity.appendOutput("[dry-run] Erro ao listar usuários: ${error.message}")
                activity.setControlsEnabled(false)
            }

            1 -> {
                Toast.makeText(activity, "Falha ao obter token.", Toast.LENGTH_SHORT).show()
                activity.setControlsEnabled(false)
            }

            else -> {
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
    }
}
