package app.callbacks2

/**
 * Immutable record of one report group: key, media type, content id, count, distinct statuses, a
 * sample report and ids.
 */
data class GroupedReport(
    val key: String,
    val mediaType: String,
    val contentId: Long,
    val count: Int,
    val uniqueStatuses: Set<String>,
    val sample: ContentReport,
    val ids: List<String>
)
