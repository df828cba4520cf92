package app.receiver

import com.valnoria.iptvmax.model.ContentItem

/** Main-thread step that hands a page of search results and the total count to the callback. */
class EmptyList(
    val callback: (List<ContentItem>, Int) -> Unit,
    val list: List<ContentItem>,
    val total: Int
) : Runnable {
    override fun run() {
        callback(list, total)
    }
}
