package app.callbacks2

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.chat.ChatRoom
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.valnoria.iptvmax.ChatListActivity
import com.valnoria.iptvmax.ChatRoomActivity

/**
 * Results and clicks of the chat-rooms screen, by kind: 0 the live room list, 1 room photo
 * uploaded, 2 room created (its id, or false; then the photo picked in its dialog is set),
 * 3 room renamed, 4 room deleted, 5 a room tapped (opens it), 6 a room long-pressed (rename /
 * photo / delete options, admins only).
 */
class ChatListCallback(val activity: ChatListActivity, val kind: Int) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val rooms = result as List<*>
                activity.chatAdapter.mItems = rooms
                activity.chatAdapter.notifyDataSetChanged()
                activity.emptyView.visibility = if (rooms.isEmpty()) View.VISIBLE else View.GONE
            }
            1 -> {
                activity.currentUid = null
                val ok = result == true
                Toast.makeText(activity, if (ok) "Foto do chat atualizada" else "Falha ao atualizar a foto", Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val ok = result is String
                Toast.makeText(activity, if (ok) "Chat criado" else "Falha ao criar chat", Toast.LENGTH_SHORT).show()
                if (ok) activity.imageUri?.let { activity.roomsStore.setRoomPhoto(activity, result as String, it, ChatListCallback(activity, 1)) }
            }
            3 -> {
                val ok = result == true
                Toast.makeText(activity, if (ok) "Chat renomeado" else "Falha ao renomear chat", Toast.LENGTH_SHORT).show()
            }
            4 -> {
                val ok = result == true
                Toast.makeText(activity, if (ok) "Chat excluído" else "Falha ao excluir chat", Toast.LENGTH_SHORT).show()
            }
            5 -> {
                val room = result as ChatRoom
                val intent = Intent(activity, ChatRoomActivity::class.java)
                intent.putExtra(ChatRoomActivity.EXTRA_ROOM_ID, room.id)
                intent.putExtra(ChatRoomActivity.EXTRA_ROOM_TITLE, room.title)
                activity.startActivity(intent)
            }
            else -> {
                val room = result as ChatRoom
                // The options are for admins only: isLoading holds the users-doc admin result (kind 4).
                if (!activity.isLoading) return
                MaterialAlertDialogBuilder(activity)
                    .setTitle(room.title)
                    .setItems(arrayOf("Renomear", "Trocar imagem", "Excluir"), ChatDialogClickListener2(activity, room, 0))
                    .show()
            }
        }
    }
}
