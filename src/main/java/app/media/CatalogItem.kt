/*
 * Immutable value holding a catalog entry's identifiers, display fields, video URL, optional
 * season and episode, and millisecond position and duration.
 */
package app.media

data class CatalogItem(
    val id: String,
    val type: String?,
    val tmdbId: Int?,
    val title: String?,
    val posterPath: String?,
    val videoUrl: String,
    val season: Int?,
    val episode: Int?,
    val baseViewingLink: String?,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long
)
