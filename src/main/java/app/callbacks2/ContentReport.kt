/*
 * Immutable record of a user report about a piece of content; season and episode stay null when
 * the report is not tied to a specific episode.
 */
package app.callbacks2

data class ContentReport(
    val id: String,
    val tipo: String,
    val mediaType: String,
    val contentId: Long,
    val descricao: String,
    val reporterId: String,
    val createdAt: Long,
    val status: String,
    val adminNote: String?,
    val season: Int?,
    val episode: Int?
) {
    /**
     * Prints every field, including the nullable admin note, under the name Report.
     */
    override fun toString(): String =
        "Report(id=$id, tipo=$tipo, mediaType=$mediaType, contentId=$contentId, descricao=$descricao, " +
            "reporterId=$reporterId, createdAt=$createdAt, status=$status, adminNote=$adminNote, " +
            "season=$season, episode=$episode)"
}
