package items

import app.ui2.GroupedPedido

/** One group of content requests on the admin orders list, built as the list adapter's GroupedPedido. */
fun OrderItem(
    mediaType: String,
    contentId: Int,
    requestCount: Int,
    boosts: Int,
    status: String,
    title: String?,
    year: String?,
    posterPath: String?,
    createdAt: Long?,
    denialReason: String?,
    hasPremiumRequester: Boolean
) = GroupedPedido(mediaType, contentId, requestCount, boosts, status, title, year, posterPath, createdAt, denialReason, hasPremiumRequester)

/** The group's status summary: "pendente", "adicionado", "negado" or "misto". */
val GroupedPedido.status: String get() = statusSummary
