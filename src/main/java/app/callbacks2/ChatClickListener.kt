/*
 * Handles clicks in a chat room screen, and the integer mode fixed at construction decides the
 * action. Modes 0, 2 and 3 close the activity, while 1 and any other value send the typed message.
 * Sending reads the activity's input field, the signed-in Firebase user and the room id. It then
 * hands a ChatRoomCallback, built with code 1 or 2, to the activity's message repository.
 */
package app.callbacks2

import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.valnoria.iptvmax.ChatRoomActivity

class ChatClickListener(
    private val closeChatInteraction: ChatRoomActivity,
    private val parentActivity: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (parentActivity) {
            0 -> closeChatInteraction.finish()
            1 -> {
                val text = closeChatInteraction.input.text?.toString()?.trim() ?: ""
                // With no signed-in user the click returns silently, and the typed text stays in
                // the input.
                val userId = FirebaseAuth.getInstance().currentUser?.uid ?: return
                val userName = FirebaseAuth.getInstance().currentUser?.displayName
                // Input that is empty or only whitespace after trimming is never sent.
                if (!text.isBlank()) {
                    closeChatInteraction.messageRepository.sendMessage(
                        closeChatInteraction.roomId,
                        userId,
                        userName,
                        text,
                        ChatRoomCallback(closeChatInteraction, 1)::invoke
                    )
                }
            }
            2 -> closeChatInteraction.finish()
            3 -> closeChatInteraction.finish()
            else -> {
                val text = closeChatInteraction.input.text?.toString()?.trim() ?: ""
                val userId = FirebaseAuth.getInstance().currentUser?.uid ?: return
                val userName = FirebaseAuth.getInstance().currentUser?.displayName
                if (!text.isBlank()) {
                    // Same send path as mode 1; only the callback code differs, 2 instead of 1.
                    closeChatInteraction.messageRepository.sendMessage(
                        closeChatInteraction.roomId,
                        userId,
                        userName,
                        text,
                        ChatRoomCallback(
                            closeChatInteraction,
                            2
                        )::invoke
                    )
                }
            }
        }
    }
}
