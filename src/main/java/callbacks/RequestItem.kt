package callbacks

/** A title picked for a content request (ChatCallback kind 7 writes it into pedidos/all). */
data class RequestItem(
    val contentId: Int,
    val title: String,
    val year: String?,
    val posterPath: String?
)
