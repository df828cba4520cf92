/*
 * Applies a boolean to one activity's UI, with kind choosing the target and the action. Kind 2
 * hides the premium icon and card on InicioActivity when the flag is true and shows them when
 * false. Kind 3 shows a success or failure Snackbar over ManageOrdersActivity's recycler. Any
 * other kind does nothing.
 */
package app.runnables

import android.view.View
import android.widget.ImageView
import com.google.android.material.card.MaterialCardView
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import com.google.android.material.snackbar.Snackbar as MessageBar

class FlagTask(val target: Any?, val kind: Int, val flag: Boolean) : Runnable {
    /**
     * This constructor takes the flag first and forwards the activity as the untyped target.
     */
    constructor(flag: Boolean, target: BaseActivity, kind: Int) : this(target as Any, kind, flag)

    // The kind selects which target receives the flag.
    override fun run() {
        when (kind) {
            2 -> {
                val activity = target as InicioActivity
                if (flag) {
                    val b = activity.binding
                    (b.premiumIcon as ImageView).visibility = View.GONE
                    (b.premiumCard as MaterialCardView).visibility = View.GONE
                } else {
                    val b = activity.binding
                    (b.premiumIcon as ImageView).visibility = View.VISIBLE
                    (b.premiumCard as MaterialCardView).visibility = View.VISIBLE
                }
            }
            3 -> {
                val activity = target as ManageOrdersActivity
                if (flag) {
                    // A duration of 0 is Snackbar.LENGTH_LONG, and the same value is used for the
                    // failure message.
                    MessageBar
                        .make(
                            activity.recycler,
                            "Notificações enviadas (se houver tokens).",
                            0,
                        ).show()
                } else {
                    MessageBar.make(activity.recycler, "Falha ao enviar notificações", 0).show()
                }
            }
        }
    }
}
