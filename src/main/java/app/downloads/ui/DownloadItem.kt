package app.downloads.ui

/**
 * One entry of the local download registry (DownloadStore): a movie or an episode, its source URL,
 * its state ("pending", "running", "success", "failed", "canceled") and the saved file.
 */
data class DownloadItem(
    val id: String = "",
    // "movie" or "episode"
    val type: String = "movie",
    val title: String = "",
    var posterPath: String? = null,
    val tmdbId: Int? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val videoUrl: String? = null,
    val status: String = "pending",
    val progress: Int = 0,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    // content/file URI of the finished file
    val localUri: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
) {
    // the finished file, as DetalhesFilmeActivity reads it
    val localPath: String? get() = localUri
    // series title of an episode: the details screen and the worker store it as the episode's title
    val seriesTitle: String? get() = if (type == "episode") title else null
}
