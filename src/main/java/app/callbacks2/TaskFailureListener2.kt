package app.callbacks2

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.UserAdminActivity

/**
 * Failure of an admin user action: 1 the password-reset e-mail, any other kind the ID token for
 * the admin call. Shows the error and stops the loading state.
 */
class TaskFailureListener2(val activity: UserAdminActivity, val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        val what = if (kind == 1) "Erro ao enviar e-mail" else "Erro de autenticação"
        Toast.makeText(activity, "$what: ${e.message}", Toast.LENGTH_LONG).show()
        activity.setLoading(false)
    }
}
