package app.chat

import com.valnoria.iptvmax.model.ContentItem

/** Finds the catalogue item with the given movie-database id (null when absent) and hands it to callback. */
class ContentsCallback(private val callback: (Any?) -> Any?, private val tmdbId: Int) : (List<ContentItem>?) -> Unit {
    override fun invoke(contents: List<ContentItem>?) {
        callback.invoke(contents?.firstOrNull { it.tmdbId == tmdbId })
    }
}
