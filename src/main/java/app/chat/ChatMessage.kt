package app.chat

data class ChatMessage(
    val id: String,
    val roomId: String,
    val senderUid: String,
    val senderName: String?,
    val text: String,
    val createdAt: Long,
    val deliveredTo: List<*>,        // UIDs que lo han recibido
    val readBy: Map<String, Long?>    // uid -> ts leído (o null)
)
