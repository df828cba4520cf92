/*
 * Holds an episode's number, name and optional overview and still path.
 */
package app.callbacks2

data class EpisodeInfo(
    val episodeNumber: Int,
    val name: String,
    val overview: String?,
    val stillPath: String?
)
