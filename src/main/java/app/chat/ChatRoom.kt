/*
 * Holds one room for display; times are epoch milliseconds.
 */
package app.chat

data class ChatRoom(
    val id: String,
    val title: String,
    val createdBy: String,
    val createdAt: Long,
    val photoUrl: String?,
    val lastMessage: String?,
    val lastMessageAt: Long?
)
