/*
 * Serves as a two-argument callback whose meaning depends on mode: mode 0 receives a page of
 * search results and a total for SearchActivity and rebuilds its list state, while any other mode
 * receives an uploaded image URL and an error and writes the edited post to Firestore. The five
 * constructor slots hold whatever that mode needs and are cast back in invoke, so the caller must
 * fill them in the order each branch expects. Every path returns Unit.
 */
package app.callbacks2

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.google.firebase.firestore.FieldValue
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.model.ContentItem
import app.chat.FeedRepository
import app.chat.PostUpdateFailureListener
import app.callbacks2.SuccessDispatcher2 as TaskSuccessHandler
import callbacks.ChatCallback as DeferredAction

class ContentUpdateFunction(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val mode: Int
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (mode) {
            0 -> {
                val activity = first as SearchActivity
                val searchInput = second as EditText
                val searchButton = third as Button
                val typeSpinner = fourth as Spinner
                val sortSpinner = fifth as Spinner
                // Unchecked casts: p1 must be the result list and p2 an Int, or a
                // ClassCastException is thrown here.
                val result = p1 as List<ContentItem>
                val totalPages = p2 as Int
                activity.pendingPage = totalPages
                // It is the server's total; the paging listener reads it as totalResults.
                activity.totalResults = totalPages
                activity.results = result
                // recentItems is cleared and refilled so the adapter below shows exactly this
                // page.
                activity.recentItems.clear()
                activity.recentItems.addAll(result)

                // Rebuilds the tmdbId-to-genres map from this page alone; items whose genres are
                // null or empty get no entry.
                activity.selectedItems.clear()
                result.forEach { item ->
                    if (!item.genres.isNullOrEmpty()) {
                        activity.selectedItems[item.tmdbId] = item.genres!!
                    }
                }

                activity.adapter.setItems(activity.recentItems)
                activity.binding.emptyText.visibility =
                    if (result.isEmpty()) View.VISIBLE else View.GONE
                activity.binding.progressBar.visibility = View.GONE
                searchInput.isEnabled = true
                searchButton.isEnabled = true
                typeSpinner.isEnabled = true
                sortSpinner.isEnabled = true
                // Paging restarts at page 1 because a new result set has just replaced the old
                // one.
                activity.currentPage = 1
            }
            else -> {
                val callback = first as FeedUpdateCallback
                val context = second as FeedRepository
                val postId = third as String
                val newCaption = fourth as String
                val userId = fifth as String?
                val newImageUrl = p1 as String?
                val errorMessage = p2 as String?

                if (errorMessage == null && !newImageUrl.isNullOrBlank()) {
                    val postRef = context.posts.document(postId)

                    // Dotted keys update single fields inside the nested data map and leave its
                    // other fields in place; updatedAt is filled in by the server clock.
                    val updateData = mapOf(
                        "data.caption" to newCaption,
                        "data.imageUrl" to newImageUrl,
                        "data.edited" to true,
                        "data.updatedAt" to FieldValue.serverTimestamp()
                    )

                    postRef.update(updateData)
                        .addOnSuccessListener(
                            TaskSuccessHandler(
                                DeferredAction(callback, userId, 19, context),
                                28
                            )
                        )
                        .addOnFailureListener(
                            PostUpdateFailureListener(
                                callback,
                                1
                            )
                        )
                } else {
                    // Reports failure through the callback, using the upload error text when there
                    // is one and a fixed message otherwise.
                    callback(false, errorMessage ?: "Falha ao enviar nova imagem")
                }
            }
        }
        return kotlin.Unit
    }
}
