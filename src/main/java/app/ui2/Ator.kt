package app.ui2

/**
 * Only fotoUrl is nullable, so callers must handle an actor without a photo.
 */
data class CastMember(
    val nome: String,
    val fotoUrl: String?
)
