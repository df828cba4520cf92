package app.ui2

/**
 * Only fotoUrl is nullable, so callers must handle an actor without a photo.
 */
data class Ator(
    val nome: String,
    val fotoUrl: String?
)

/** The cast rail's actor, as the details screens name it. */
typealias CastMember = Ator
