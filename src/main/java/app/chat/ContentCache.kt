package app.chat

import com.valnoria.iptvmax.model.ContentItem

/** The catalogue list last loaded by ContentsLoader, shared by the catalogue screens; null until loaded. */
object ContentCache {
    @JvmStatic
    @Volatile
    var contents: List<ContentItem>? = null
}
