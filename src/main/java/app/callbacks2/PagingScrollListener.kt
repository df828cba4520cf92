/*
 * Scroll hooks for RecyclerViews, chosen by mode, with owner cast to the matching activity. Mode 0
 * refreshes feed video playback when scrolling stops. Mode 1 appends search results near the list
 * end, fetched from the network when a query is set and taken from localResults otherwise. Mode 2
 * loads the next page of users for the admin list, using the last loaded document as a cursor.
 */
package app.callbacks2

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.chat.SuccessListener as TaskSuccessListener
import app.callbacks.CallbackDispatcher as UsersPageCallback
import app.callbacks2.DispatchingFailureListener as FailureListenerAdapter

import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.UserAdminActivity

class PagingScrollListener(val owner: Any, val mode: Int) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (mode) {
            0 -> {
                // Only the idle state triggers it, so playback is re-evaluated when the scroll
                // settles rather than on every scrolled offset.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    (owner as FeedActivity).adapter.updateVideoPlayback(recyclerView)
                }
            }
            else -> {
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (mode) {
            0 -> {
            }
            1 -> {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val activity = owner as SearchActivity
                val list = activity.results.orEmpty()
                val currentQuery = activity.currentQuery
                // Triggers when the last visible position is within 5 of the end, so with 30 items
                // it fires once position 25 is visible.
                if (lastVisibleItemPosition >= totalItemCount - 5) {
                    if (currentQuery.isNotEmpty()) {
                        // Stops fetching once the loaded count reaches the total the server last
                        // reported.
                        if (list.size >= activity.totalResults) return
                        activity.fetchPage(activity.currentPage) { items, total ->
                            // The next page is appended on the UI thread.
                            activity.runOnUiThread { val merged = list + items; activity.results = merged; activity.totalResults = total; activity.currentPage++; activity.adapter.setItems(merged) }
                        }
                    } else {
                        // For example, page 2 with pageSize 20 and 50 local results gives start 40
                        // and end 50, which appends 10 items. A start at or beyond the size ends
                        // paging.
                        val page = activity.currentPage
                        val size = activity.pageSize
                        val start = page * size
                        val end = minOf(start + size, activity.localResults.size)
                        if (start >= activity.localResults.size) return
                        val merged = list + activity.localResults.subList(start, end)
                        activity.results = merged
                        activity.adapter.setItems(merged)
                        activity.currentPage++
                    }
                }
            }
            2 -> {
                if (dy <= 0) return
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val activity = owner as UserAdminActivity
                // Loads only on downward scrolls, when no request is pending, more pages exist and
                // the last visible item is within 4 of the end. isLoading is set before the
                // request, so scroll events that arrive meanwhile return here.
                if (activity.isLoading || activity.isLastPage || lastVisibleItemPosition < totalItemCount - 4) return
                activity.isLoading = true
                val repository = activity.repository
                val pageSize = activity.pageSize
                val lastDocument = activity.lastDocument
                val sort = activity.currentSort()
                val onPage = UserListCallback(activity, 1)
                val onError = UserAdminCallback(activity, 0)
                // With no cursor yet, the first page comes from fetchSorted. Both paths send the
                // page to the same UserListCallback and errors to UserAdminCallback.
                if (lastDocument == null) {
                    repository.fetchSorted(pageSize, sort, { page, last -> onPage.invoke(page, last) ?: Unit }, onError)
                } else {
                    // Continua a paginação a partir do último documento carregado
                    repository.usersCollection.orderBy(sort.field, sort.direction)
                        .startAfter(lastDocument)
                        .limit(pageSize.toLong())
                        .get()
                        .addOnSuccessListener(TaskSuccessListener(UsersPageCallback(onPage, 29), 5))
                        .addOnFailureListener(FailureListenerAdapter(onError, 24))
                }
            }
        }
    }
}
