/*
 * MultiTypeHolder wraps a target chosen by an integer kind: either an object passed in directly, a
 * loading Dialog built for kind 23, or the application context for any other kind. The show and
 * dismiss methods cast target to Dialog, so they rely on the kind-23 path or on a Dialog passed
 * in. As a DeferredAction, execute closes that dialog. Closing checks visibility and the owning
 * Activity's lifecycle first, logs each branch, and logs errors instead of rethrowing them.
 */
package app.view

import actions.DeferredAction
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.Window

class MultiTypeHolder : DeferredAction {
    /**
     * Fixed at construction, while target can be reassigned later.
     */
    val kind: Int
    var target: Any? = null

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 23 builds the dialog on this context; other kinds keep only the application context,
     * which outlives any single Activity.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            23 -> {
                // Non-cancelable loading dialog with a transparent window background.
                val dialog = Dialog(context)
                target = dialog
                dialog.setContentView(LayoutInflater.from(context).inflate(2131558497, null))
                // Back presses and outside taps cannot close it, so closing is left to calls such
                // as dismissLoadingDialog.
                dialog.setCancelable(false)
                val window: Window? = dialog.window
                if (window != null) {
                    window.setBackgroundDrawable(ColorDrawable(0))
                }
            }
            else -> target = context.applicationContext
        }
    }

    /** Kind 23 as a deferred step: closes the loading dialog. */
    override fun execute() = dismissLoadingDialog()

    fun showDialog(str: String?) {
        (target as Dialog).show()
    }

    /**
     * Delegates to showDialog.
     */
    fun showMessage(str: String?) = showDialog(str)

    fun dismissLoadingDialog() {
        val dialog = target as Dialog
        try {
            android.util.Log.d("LoadingDialog", "dismiss() chamado. isShowing=" + dialog.isShowing)
            if (dialog.isShowing) {
                val context: Context = dialog.getContext()
                android.util.Log.d("LoadingDialog", "Contexto do dialog: $context")
                if (context is Activity) {
                    val activity: Activity = context as Activity
                    android.util.Log.d(
                        "LoadingDialog",
                        "Activity finishing=" + activity.isFinishing() + " destroyed=" + activity.isDestroyed()
                    )
                    // Dismiss runs only while the hosting Activity is neither finishing nor
                    // destroyed; otherwise the dialog is left alone and a log line records why.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        dialog.dismiss()
                        android.util.Log.d("LoadingDialog", "Dialog foi fechado com sucesso.")
                    } else {
                        android.util.Log.d(
                            "LoadingDialog",
                            "Dialog não foi fechado: activity está terminando ou destruída."
                        )
                    }
                } else {
                    // Contexts that are not an Activity get no lifecycle check before dismiss.
                    dialog.dismiss()
                    android.util.Log.d("LoadingDialog", "Dialog fechado (context não é Activity)")
                }
            } else {
                android.util.Log.d("LoadingDialog", "Dialog não estava visível.")
            }
        } catch (e: Exception) {
            android.util.Log.e("LoadingDialog", "Erro ao tentar fechar dialog: " + e.getLocalizedMessage())
            e.printStackTrace()
        }
    }
}
