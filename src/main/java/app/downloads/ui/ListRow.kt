package app.downloads.ui

/**
 * One row of the downloads list: a movie, or a series with its downloaded episodes. getOrder is
 * the time the list sorts by (the movie's or the newest episode's update time).
 */
sealed class ListRow {
    abstract fun getOrder(): Long
}

class MovieItem(val item: DownloadItem) : ListRow() {
    override fun getOrder(): Long = item.updatedAt
}

class SeriesItem(val series: EpisodeFilter) : ListRow() {
    override fun getOrder(): Long = series.latestUpdated
}

/** The downloaded episodes of one series (grouped by tmdbId). */
data class EpisodeFilter(
    val tmdbId: Int,
    val seriesTitle: String,
    val posterPath: String?,
    val episodes: List<DownloadItem>,
    val latestUpdated: Long
)

/** Names the downloads adapter uses for the same row types. */
typealias DownloadListItem = ListRow
typealias Group = EpisodeFilter
