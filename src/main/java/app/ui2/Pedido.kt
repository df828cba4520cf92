package app.ui2

/**
 * One request; title, year, posterPath and denialReason may be null.
 */
data class Pedido(
    val id: String,
    val mediaType: String,
    val contentId: Int,
    val userId: String,
    val createdAt: Long,
    val status: String,
    val title: String?,
    val year: String?,
    val posterPath: String?,
    val denialReason: String?,
    val boosts: Int
) {
    /** The name the orders list and its callbacks read the id under. */
    val orderId: String get() = id
}
