package callbacks

import app.ui2.GroupedPedido

/**
 * Sort order of the grouped requests on the admin orders screen. Groups with a premium requester
 * (requesterByContent counts them per "type:id") come first; then key 0 title A-Z, 1 title Z-A,
 * 2 most requested, 3 most boosted, 4 oldest, any other newest.
 */
class OrderSortKey(
    val requesterByContent: Map<String, Int>,
    val key: Int
) : Comparator<GroupedPedido> {
    override fun compare(a: GroupedPedido, b: GroupedPedido): Int {
        val premiumA = (requesterByContent["${a.mediaType}:${a.contentId}"] ?: 0) > 0
        val premiumB = (requesterByContent["${b.mediaType}:${b.contentId}"] ?: 0) > 0
        if (premiumA != premiumB) return if (premiumA) -1 else 1
        return when (key) {
            0 -> (a.title ?: "").compareTo(b.title ?: "", ignoreCase = true)
            1 -> (b.title ?: "").compareTo(a.title ?: "", ignoreCase = true)
            2 -> b.count.compareTo(a.count)
            3 -> b.boosts.compareTo(a.boosts)
            4 -> (a.latestTs ?: 0L).compareTo(b.latestTs ?: 0L)
            else -> (b.latestTs ?: 0L).compareTo(a.latestTs ?: 0L)
        }
    }
}
