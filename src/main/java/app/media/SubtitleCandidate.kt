package app.media

/**
 * Value type for one subtitle file. Equality and hashCode cover all five fields.
 */
data class SubtitleCandidate(
    // Identificador do arquivo no provedor de legendas
    val id: Long,
    // Nome do arquivo da legenda
    val name: String,
    // Indica se a legenda está no formato SRT
    val isSrt: Boolean,
    // Indica se a legenda é para surdos e deficientes auditivos (SDH)
    val hearingImpaired: Boolean,
    // Indica se a legenda é de um release confiável
    val trusted: Boolean
)
