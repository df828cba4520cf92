/*
 * Builds one of three confirmation dialogs for the orders screen, chosen by caseId: mark as added,
 * deny, or remove. The first invoke argument must be a String and the second an Int. Both are cast
 * and handed to the positive-button listener, so other types throw ClassCastException when invoke
 * runs. Each cancel button has a null listener, so it only dismisses the dialog.
 */
package app.callbacks2

import android.widget.EditText
import com.valnoria.iptvmax.ManageOrdersActivity
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.callbacks2.DenyOrderClickListener as DenyOrdersClickListener
import app.callbacks2.OrderNotifyClickListener as ManageOrdersClickListener

class ManageOrdersDialogAction(private val activity: ManageOrdersActivity, private val caseId: Int) :
    (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?): Unit {
        when (caseId) {
            // Case 0 and the else branch use the same click listener class, with modes 1 and 2
            // selecting the action.
            0 -> {
                AlertDialogBuilder(activity)
                    .setTitle("Marcar como adicionado?")
                    .setMessage("Isto atualizará o status de todos os pedidos deste conteúdo para 'adicionado'. Deseja continuar?")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(
                        "Confirmar",
                        ManageOrdersClickListener(
                            activity,
                            first as String,
                            second as Int,
                            1
                        )
                    )
                    .show()
            }

            1 -> {
                // The same EditText instance is shown in the dialog and passed to the deny
                // listener. This is what links the typed reason to the Negar click.
                val editText = EditText(activity).apply {
                    hint = "Motivo (opcional)"
                    setMaxLines(3)
                }

                AlertDialogBuilder(activity)
                    .setTitle("Negar pedidos?")
                    .setMessage("Você pode informar um motivo para a negação (opcional).")
                    .setView(editText)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton("Negar", DenyOrdersClickListener(editText, activity, first as String, second as Int))
                    .show()
            }

            else -> {
                // Any caseId other than 0 and 1, including negatives, shows the remove dialog.
                AlertDialogBuilder(activity)
                    .setTitle("Remover pedidos?")
                    .setMessage("Deseja remover todos os pedidos deste conteúdo? Esta ação não pode ser desfeita.")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton("Remover", ManageOrdersClickListener(activity, first as String, second as Int, 2))
                    .show()
            }
        }
    }
}
