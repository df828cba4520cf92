/*
 * Predicate for map values. It returns true when tmdbId equals the stored id and type is "movie"
 * for kind 0, or "series" for any other kind.
 */
package app.callbacks2

class TmdbMatchFilter(
    private val tmdbId: Int,
    private val kind: Int
) : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean {
        when (kind) {
            0 -> {
                val map = value as? Map<String, Any?>
                // Converting to Long lets Integer, Long or Double ids compare equal, so 42.0
                // matches 42; non-maps and missing ids give false.
                val tmdb = (map?.get("tmdbId") as? Number)?.toLong()
                return tmdb == tmdbId.toLong() && (map?.get("type") == "movie")
            }
            else -> {
                val map = value as? Map<String, Any?>
                val tmdb = (map?.get("tmdbId") as? Number)?.toLong()
                return tmdb == tmdbId.toLong() && (map?.get("type") == "series")
            }
        }
    }
}
