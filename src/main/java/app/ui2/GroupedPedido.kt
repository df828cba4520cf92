/*
 * One row per mediaType and contentId, summarizing its orders' count, boosts, status text, display
 * fields and premium flag.
 */
package app.ui2

data class GroupedPedido(
    val mediaType: String,
    val contentId: Int,
    val count: Int,
    val boosts: Int,
    val statusSummary: String,
    val title: String?,
    val year: String?,
    val posterPath: String?,
    val latestTs: Long?,
    val denialReason: String?,
    val hasPremium: Boolean
)
