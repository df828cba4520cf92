/*
 * Handles a task failure according to `mode`: modes 0, 1 and 4 ignore the exception, modes 2 and 3
 * log it under their own tag, and every other mode reports it to Crashlytics.
 */
package app.callbacks2

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.crashlytics.FirebaseCrashlytics

class FailureLogListener(private val mode: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (mode) {
            0 -> {}
            1 -> {}
            2 -> {
                Log.e("AppVersion", "Erro ao salvar versão do app", e)
            }
            3 -> {
                Log.e("FCM", "Failed to save token", e)
            }
            4 -> {}
            else -> {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }
}
