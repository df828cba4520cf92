/*
 * Handles a failed user load started by the series favorite button: it records a debug map of the
 * uid, tmdbId, time and error details, shows a toast, and re-enables the button.
 */
package app.callbacks2

import android.widget.ImageView
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseUser
import com.valnoria.iptvmax.DetalhesSeriesActivity

class FavoritesLoadFailureListener(private val activity: DetalhesSeriesActivity, private val user: FirebaseUser, private val tmdbId: Int, private val favoriteButton: ImageView) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        // errorMessage falls back to "unknown" because Exception.message can be null.
        DetalhesSeriesActivity.logDebugData(
            mapOf(
                "context" to "DetalhesSeriesActivity.onCreate.favoritos.click_load_user",
                "action" to "load_user_for_favorites_click",
                "uid" to user.uid,
                "tmdbId" to tmdbId,
                "timestamp" to System.currentTimeMillis(),
                "errorMessage" to (e.message ?: "unknown"),
                "errorType" to e.javaClass.name
            )
        )
        Toast.makeText(activity, "Erro ao carregar dados do usuário", Toast.LENGTH_SHORT).show()
        // Re-enabling the button lets another click retry the load.
        favoriteButton.isEnabled = true
    }
}
