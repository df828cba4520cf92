/*
 * Success listener for a Firebase task that returns no value. It only confirms with a short toast
 * on the admin users screen.
 */
package app.callbacks2

import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.valnoria.iptvmax.UserAdminActivity

/** The password-reset e-mail was sent (admin users screen). */
class ErrorHandler(val activity: UserAdminActivity, val kind: Int) : OnSuccessListener<Void?> {
    /**
     * The Void result carries nothing, so the toast is all that follows.
     */
    override fun onSuccess(result: Void?) {
        Toast.makeText(activity, "E-mail de redefinição enviado", Toast.LENGTH_SHORT).show()
    }
}
