package app.callbacks2

import com.valnoria.iptvmax.model.ContentItem

/**
 * Finds a favourite in the catalogue: the first item of the given type ("movie", or "series",
 * which the catalogue may also spell "tv") with the given tmdbId, or null, handed to the callback.
 */
class TmdbLookup(
    val type: String,
    val callback: (Any?) -> Any?,
    val tmdbId: Int,
    val kind: Int
) : (List<ContentItem>?) -> Any? {
    override fun invoke(contents: List<ContentItem>?): Any? {
        val series = type == "series"
        val found = contents?.firstOrNull { item ->
            val itemType = item.type.lowercase()
            item.tmdbId == tmdbId &&
                (if (series) itemType == "series" || itemType == "tv" else itemType == type)
        }
        return callback(found)
    }
}
