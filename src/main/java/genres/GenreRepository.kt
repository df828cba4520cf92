package genres

/** In-memory cache of genre names by id, shared by the search screen's genre lookups. */
object GenreRepository {
    val cache = HashMap<Int, String>()
}
