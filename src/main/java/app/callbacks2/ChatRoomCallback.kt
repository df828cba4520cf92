/*
 * Reacts to chat-room events according to a kind fixed at construction. Kinds 1 and 2 take a
 * Boolean send result and clear the text input when it is true. Kind 0 and any other value take a
 * ChatMessage and open its details.
 */
package app.callbacks2

import app.chat.ChatMessage
import com.valnoria.iptvmax.ChatRoomActivity

class ChatRoomCallback(private val activity: ChatRoomActivity, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val msg = input as ChatMessage
                val f = ChatRoomActivity.DEFAULT_FLAG
                activity.showMessageDetails(msg)
            }
            1 -> {
                val sent = input as Boolean
                // A false result leaves the typed text untouched.
                if (sent) {
                    activity.input.setText("")
                } else {
                    val f = ChatRoomActivity.DEFAULT_FLAG
                }
            }
            2 -> {
                val sent = input as Boolean
                if (sent) {
                    activity.input.setText("")
                } else {
                    val f = ChatRoomActivity.DEFAULT_FLAG
                }
            }
            else -> {
                val msg = input as ChatMessage
                val f = ChatRoomActivity.DEFAULT_FLAG
                activity.showMessageDetails(msg)
            }
        }
        return Unit
    }
}
