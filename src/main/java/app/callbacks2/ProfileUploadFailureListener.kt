/*
 * Handles a failed upload task in one of two ways by kind. Kind 0 hides the infoText view, and any
 * other kind shows a short authentication-failure toast.
 */
package app.callbacks2

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.R

class ProfileUploadFailureListener(
    val binding2: ProfileActivity,
    val kind: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                // The ?. calls mean nothing happens if the layout has no infoText view.
                binding2.findViewById<TextView?>(R.id.infoText)?.visibility = View.GONE
            }
            else -> {
                Toast.makeText(binding2, "Falha ao autenticar para upload.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
