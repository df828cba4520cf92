package app.sorting

import app.callbacks2.SeasonInfo
import app.ui2.GroupedPedido
import com.valnoria.iptvmax.model.Canal

/**
 * Comparators picked by [kind]: 2 channels by name, 4 seasons by number, 15-20 the sort options of
 * the admin requests screen (A-Z, Z-A, oldest, most requested, most boosted, newest).
 */
class ChannelComparator(val kind: Int) : Comparator<Any> {

    override fun compare(a: Any, b: Any): Int {
        when (kind) {
            2 -> return (a as Canal).name.orEmpty().lowercase().compareTo((b as Canal).name.orEmpty().lowercase())
            4 -> return (a as SeasonInfo).seasonNumber.compareTo((b as SeasonInfo).seasonNumber)
            15 -> return (a as GroupedPedido).title.orEmpty().lowercase().compareTo((b as GroupedPedido).title.orEmpty().lowercase())
            16 -> return (b as GroupedPedido).title.orEmpty().lowercase().compareTo((a as GroupedPedido).title.orEmpty().lowercase())
            // A missing request time counts as the oldest.
            17 -> return ((a as GroupedPedido).latestTs ?: 0L).compareTo((b as GroupedPedido).latestTs ?: 0L)
            18 -> return (b as GroupedPedido).count.compareTo((a as GroupedPedido).count)
            19 -> return (b as GroupedPedido).boosts.compareTo((a as GroupedPedido).boosts)
            else -> return ((b as GroupedPedido).latestTs ?: 0L).compareTo((a as GroupedPedido).latestTs ?: 0L)
        }
    }
}
