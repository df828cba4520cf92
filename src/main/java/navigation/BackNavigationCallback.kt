package navigation

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/**
 * Back handling of the details screens (kind 2 movie details, 3 series details): back closes the
 * screen and returns to the one that opened it. On home (kind 5) back asks first: "Sair" runs
 * ClickDispatcher kind 5 (dismiss, finishAffinity), "Cancelar" only closes the dialog.
 */
class BackNavigationCallback(val activity: Activity, val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (kind) {
            2, 3 -> activity.finish()
            5 -> {
                val dialog = androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("Sair")
                    .setMessage("Deseja sair do app?").setPositiveButton("Sair", null).setNegativeButton("Cancelar", null).show()
                dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(app.callbacks2.ClickDispatcher(5, dialog, activity))
            }
            else -> activity.finish()
        }
    }
}
