/*
 * Each kind casts both arguments to one type and compares one field, so passing the wrong type
 * throws ClassCastException.
 */
package app.callbacks2

import com.valnoria.iptvmax.SeriesActivity
import com.valnoria.iptvmax.model.ContentItem
import app.chat.AdminUser

/**
 * Comparators selecionados por [kind], um critério de ordenação por valor.
 */
class SortComparator(val kind: Int) : Comparator<Any> {

    // A activity não participa da comparação.
    constructor(activity: SeriesActivity, kind: Int) : this(kind)

    override fun compare(a: Any, b: Any): Int {
        when (kind) {
            // The operands are swapped, so larger counts come first.
            0 -> return (b as GroupedReport).count.compareTo((a as GroupedReport).count)
            1 -> return (b as GroupedReport).sample.status.compareTo((a as GroupedReport).sample.status)
            2 -> {
                // A year that cannot be parsed becomes Int.MAX_VALUE and sorts last. For example,
                // 1999, null and 2005 sort as 1999, 2005, null.
                val ay = SeriesActivity.parseYear((a as ContentItem).ano) ?: Int.MAX_VALUE
                val by = SeriesActivity.parseYear((b as ContentItem).ano) ?: Int.MAX_VALUE
                return ay.compareTo(by)
            }
            3 -> {
                // This is descending order, so a missing year becomes 0 and still sorts last.
                val ay = SeriesActivity.parseYear((a as ContentItem).ano) ?: 0
                val by = SeriesActivity.parseYear((b as ContentItem).ano) ?: 0
                return by.compareTo(ay)
            }
            4 -> return (a as ContentItem).addedAt.compareTo((b as ContentItem).addedAt)
            // Kinds 5 and 6 give the same order, newest addedAt first.
            5 -> return (b as ContentItem).addedAt.compareTo((a as ContentItem).addedAt)
            6 -> return (b as ContentItem).addedAt.compareTo((a as ContentItem).addedAt)
            7 -> return (b as ContentReport).status.compareTo((a as ContentReport).status)
            // Lowercasing both names makes the order ignore case.
            8 -> return (a as AdminUser).name.lowercase().compareTo((b as AdminUser).name.lowercase())
            9 -> return (b as AdminUser).name.lowercase().compareTo((a as AdminUser).name.lowercase())
            10 -> {
                // A null creation time becomes Long.MIN_VALUE, so in newest-first order those
                // users go to the end.
                val ak = (a as AdminUser).createdAtMillis ?: Long.MIN_VALUE
                val bk = (b as AdminUser).createdAtMillis ?: Long.MIN_VALUE
                return bk.compareTo(ak) // mais novo primeiro
            }
            else -> return (a as android.view.View).top - (b as android.view.View).top
        }
    }
}
