/*
 * Handles a click in one of two admin dialogs, and `mode` picks which. Mode 0 saves a channel
 * category: it reads a name field and a premium checkbox, replaces the category with the same id
 * or appends a new one, then asks the activity to save the list. Any other mode treats the clicked
 * index as a position in a list of action labels. It runs the action whose label matches, such as
 * a details dialog, a referral load on a background thread, a premium or block toggle, a
 * password-reset or delete confirmation, or an account enable or disable, and then dismisses the
 * dialog.
 */
package app.callbacks2

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import app.chat.AdminUser
import app.chat.CallbackAdapter
import app.chat.SuccessListener
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.base.Action
import app.callbacks2.BlockCallback as ToggleBlockedAction
import app.callbacks2.ReferralLoader as TaskRunnable
import com.valnoria.iptvmax.ChannelAdminActivity
import com.valnoria.iptvmax.UserAdminActivity
import com.valnoria.iptvmax.model.CanalCategoria
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor values are untyped and each one is cast to a different type in each mode. The
 * caller must pass the types the chosen branch expects, or the `as` casts throw
 * ClassCastException.
 */
class AdminDialogClickListener(
    private val textOrList: Any?,
    private val categoryOrActivity: Any?,
    private val activityOrAdmin: Any?,
    private val checkOrString: Any?,
    private val adminOrString: Any?,
    private val mode: Int
) : DialogInterface.OnClickListener {
    /**
     * `p` is the index of the clicked list item. Only the action-list branch reads it.
     */
    override fun onClick(dialog: DialogInterface, p: Int) {

        when (mode) {
            0 -> {
                val nomeInput = textOrList as EditText
                val cat = categoryOrActivity as CanalCategoria?
                val activity = activityOrAdmin as ChannelAdminActivity
                val premiumCheck = checkOrString as CheckBox?
                val onComplete = adminOrString as (() -> Any?)?
                val nome = nomeInput.text.toString().trim()
                // A new category gets the current epoch milliseconds as its id. An edited category
                // keeps its existing id, so the lookup below can find it.
                val id = if (cat == null) System.currentTimeMillis().toString() else cat.id

                // An empty or whitespace-only name only shows a toast. Nothing is changed or
                // saved.
                if (nome.isEmpty()) {
                    Toast.makeText(activity, "Preencha o nome da categoria", Toast.LENGTH_SHORT).show()
                } else {
                    if (cat != null) {
                        // The category is matched by id. If it is no longer in the list, nothing
                        // is replaced, but the list is still saved below.
                        val index = activity.categories.indexOfFirst { it.id == cat.id }
                        if (index >= 0) {
                            // `premiumCheck` must be non-null whenever a valid name was entered,
                            // because `!!` throws otherwise.
                            activity.categories[index] = CanalCategoria(id, nome, premiumCheck!!.isChecked)
                        }
                    } else {
                        activity.categories.add(CanalCategoria(id, nome, premiumCheck!!.isChecked))
                    }
                    // Saving happens after the list is changed, so the saved data includes this
                    // edit. `onComplete` is passed along inside the ActionTask.
                    activity.saveCategories(ActionTask(onComplete, activity, 1))
                }
            }
            else -> {
                // The chosen action is found by comparing the label at index `p` with exact string
                // literals, so the labels shown in the dialog must match these strings exactly.
                val actions = textOrList as ArrayList<String>
                val activity = categoryOrActivity as UserAdminActivity
                val admin = activityOrAdmin as AdminUser
                // Two labels come from the caller instead of being fixed. They are tested only
                // after "Ver detalhes" and "Ver indicações", so a caller label equal to one of
                // those would never reach its own branch.
                val suspendDayOrExpireUserMode = checkOrString as String
                val toggleBlockMode = adminOrString as String
                val action = actions[p]
                if (action == "Ver detalhes") {
                    // Dates are shown as day/month/year with hours and minutes on a 24-hour clock,
                    // in the device locale.
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())

                    // A missing premium-until or creation timestamp is shown as an em dash instead
                    // of a formatted date.
                    val premiumUntilStr = admin.premiumUntilMillis?.let {
                        dateFormat.format(Date(it))
                    } ?: "—"

                    val createdAt = admin.createdAtMillis?.let {
                        dateFormat.format(Date(it))
                    } ?: "—"

                    val premiumStatus = if (admin.premium) "Sim" else "Não"
                    val blockedStatus = if (admin.blocked) "Sim" else "Não"
                    val disabledStatus = if (admin.disabled) "Sim" else "Não"

                    val details =
                        "Nome: ${admin.nome}\n" +
                                "Email: ${admin.email}\n" +
                                "UID: ${admin.uid}\n" +
                                "Premium: $premiumStatus" +
                                "\nPremium até: $premiumUntilStr" +
                                "\nCriado em: $createdAt" +
                                "\nBloqueado: $blockedStatus" +
                                "\nDesativado: $disabledStatus" + "\n"

                    AlertDialogBuilder(activity)
                        .setTitle("Detalhes do usuário")
                        .setMessage(details)
                        .setPositiveButton("OK", null)
                        .show()
                } else if (action == "Ver indicações") {
                    // The loading indicator is turned on before the referral load starts on a
                    // separate thread, so the UI thread is not blocked while it runs.
                    activity.setLoading(true)
                    Thread(
                        TaskRunnable(
                            3, /* admin = */ admin,
                            /* activity = */ activity,
                        )
                    ).start()
                }else if (action == suspendDayOrExpireUserMode) {
                    // A user who is not premium gets a date picker, whose callback handles the
                    // grant. A premium user has premium removed at once, and `premiumUntil` is
                    // cleared to null.
                    if (!admin.premium) {
                        activity.showDatePicker(
                            AdminTokenCallback(
                                activity,
                                admin,
                                0
                            )
                        )
                    } else {
                        activity.repository.updatePremium(
                            uid = admin.uid,
                            premium = false,
                            premiumUntil = null,
                            onSuccess = ActionTask(8, activity, admin),
                            onError = UserAdminCallback(
                                activity,
                                2
                            )
                        )
                    }
                } else if (action == toggleBlockMode) {
                    // The new blocked state is the inverse of the state cached on `admin`. Only
                    // the nested field "data.blocked" is written, so other fields of the user
                    // document stay as they are.
                    val newState = !admin.blocked
                    val repository = activity.repository
                    val uid = admin.uid
                    val onSuccess = ToggleBlockedAction(
                        admin,
                        activity,
                        newState
                    )
                    val onError = UserAdminCallback(
                        activity,
                        1
                    )
                    val reference = repository.usersCollection.document(uid)
                    val task = reference.update(mapOf("data.blocked" to newState))
                    // The success callback is wrapped twice and the failure callback once before
                    // they are chained onto the update task. Exactly one of the two runs when the
                    // task finishes.
                    val successCallback = CallbackAdapter(onSuccess, 0)
                    task.addOnSuccessListener(SuccessListener(successCallback, 2))
                        .addOnFailureListener(DispatchingFailureListener(onError, 22))
                } else if (action == "Enviar reset de senha") {
                    // The email is trimmed first, so a blank address gets the toast instead of a
                    // confirmation dialog.
                    val email = admin.email.trim()
                    if (email.isEmpty()) {
                        Toast.makeText(
                            activity,
                            "Usuário sem e-mail válido",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // The reset email is sent only from the "Enviar" button. "Cancelar" just
                        // closes the dialog.
                        AlertDialogBuilder(activity)
                            .setTitle("Enviar redefinição de senha")
                            .setMessage("Enviar e-mail de redefinição para $email?")
                            .setPositiveButton("Enviar", DialogClickHandler2(8, email, activity))
                            .setNegativeButton("Cancelar", null)
                            .show()
                    }
                } else if (action == "Excluir conta") {
                    // The account is deleted only after the user confirms. "Cancelar" passes no
                    // listener and only closes the dialog.
                    AlertDialogBuilder(activity)
                        .setTitle("Excluir conta")
                        .setMessage("Tem certeza que deseja excluir a conta de ${admin.nome}? Esta ação não pode ser desfeita.")
                        .setPositiveButton("Excluir", DialogClickHandler2(7, activity, admin))
                        .setNegativeButton("Cancelar", null)
                        .show()
                } else if (action == "Desativar conta") {
                    // `true` asks to disable the account and `false` asks to reactivate it. Both
                    // go through the activity's confirmation step.
                    activity.confirmToggleAccount(admin, true)
                } else if (action == "Reativar conta") {
                    activity.confirmToggleAccount(admin, false)
                }
                // The action dialog is dismissed after every label, including labels that match no
                // branch.
                dialog.dismiss()
            }
        }
    }
}
