/*
 * Search result entry, where isReleased defaults to true when omitted.
 */
package app.callbacks2

data class SearchItem(
    val id: Int,
    val title: String,
    val year: String?,
    val posterPath: String?,
    val releaseDate: String?,
    val isReleased: Boolean = true,
)
