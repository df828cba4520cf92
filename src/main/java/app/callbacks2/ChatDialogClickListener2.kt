/*
 * Handles clicks in two chat dialogs for a ChatListActivity, selected by mode. In mode 0 the
 * clicked index picks rename, change image or delete. Rename opens a text-entry dialog whose Save
 * button goes to a MultiDialogClickListener. Change image stores the chat id on the activity and
 * launches the image picker. Delete opens a confirmation dialog whose Delete button is a new
 * instance of this class in mode 1. Mode 1 reads the chat's messages subcollection and routes the
 * result through SuccessDispatcher2 to a SuccessHandler, while failures go to a ChannelCallback.
 */
package app.callbacks2

import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import app.chat.CallbackFailureListener
import app.chat.ChatRoom
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.firestore.DocumentReference
import com.valnoria.iptvmax.ChatListActivity
import app.callbacks2.MultiDialogClickListener as PhotoOptionListener
import app.callbacks2.SuccessDispatcher2 as SuccessListener2

class ChatDialogClickListener2(
    val activity: ChatListActivity,
    val chatItem: ChatRoom,
    val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        val mode = mode
        val chatItem = chatItem
        val activity = activity
        when (mode) {
            // Opções do chat: 0 renomear, 1 trocar imagem, 2 excluir
            0 -> {
                // Any index outside 0 to 2 does nothing, but the dialog is still dismissed below.
                if (which != 0) {
                    if (which != 1) {
                        if (which == 2) {
                            val b = MaterialAlertDialogBuilder(activity).setTitle("Excluir chat")
                            b.setMessage("Tem certeza que deseja excluir o chat '" + chatItem.title + "'? Esta ação não pode ser desfeita.")
                            b.setPositiveButton("Excluir", ChatDialogClickListener2(activity, chatItem, 1))
                            b.setNegativeButton("Cancelar", null)
                            b.show()
                        }
                    } else {
                        // The chat id is stored on the activity before launching, because the
                        // picker launch carries only the MIME filter.
                        activity.currentUid = chatItem.id
                        activity.pickMediaLauncher.launch("image/*")
                    }
                } else {
                    // The same view instance goes to the dialog and to the Save listener, so the
                    // listener sees whatever the user typed.
                    val view: TextView = EditText(activity)
                    view.setText(chatItem.title)
                    val b2 = MaterialAlertDialogBuilder(activity).setTitle("Renomear chat").setView(view)
                    b2.setPositiveButton("Salvar", PhotoOptionListener(view, 0, chatItem, activity))
                    b2.setNegativeButton("Cancelar", null)
                    b2.show()
                }
                di.dismiss()
                return
            }
            // Confirmação da exclusão: busca as mensagens do chat e apaga
            else -> {
                val repo = activity.roomsStore
                val chatId = chatItem.id
                val listener = ChannelCallback(activity, 4)
                // Deletion starts by reading the messages subcollection. The snapshot, room
                // reference and chat id go to SuccessHandler in mode 2, and a failed read goes to
                // ChannelCallback mode 4 through CallbackFailureListener.
                val doc: DocumentReference = repo.rooms.document(chatId)
                val task = doc.collection("messages").get()
                val successHandler = SuccessHandler(repo, chatId, doc, listener, 2)
                task.addOnSuccessListener(SuccessListener2(successHandler, 10)).addOnFailureListener(CallbackFailureListener(listener, 0))
                // The dialog is dismissed at once, without waiting for the Firestore task.
                di.dismiss()
                return
            }
        }
    }
}
