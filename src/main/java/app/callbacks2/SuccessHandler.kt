/*
 * Serves as one success listener for several Firebase and network tasks. The integer kind picks a
 * branch, and that branch casts the four captured slots and the task result to the types it
 * expects. Slot order differs by branch, so a caller must fill the slots in exactly the order its
 * branch reads them, or a ClassCastException follows. Several branches attach SuccessDispatcher2
 * and failure listeners to a new task, handing control to a further stage instead of returning a
 * value.
 */
package app.callbacks2

import android.content.Context
import android.util.Log
import android.widget.Spinner
import com.google.firebase.Timestamp
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.model.ContentItem
import okhttp3.Request
import okhttp3.RequestBody
import app.chat.CallbackFailureListener
import app.chat.CallbackFailureListener as ChatFailureListener
import app.chat.CommentDeleteFailureListener
import app.callbacks2.SuccessDispatcher2 as SuccessListener2
import callbacks.ChatCallback as ChatListCallback
import app.chat.ChatRepository
import app.chat.FeedRepository
import app.callbacks.CallbackDispatcher
import app.tasks2.ActivityTask
import app.tasks3.DeferredTask
import app.ui2.CommentCallback
import app.ui2.ContentAdapter2
import app.media.TokenManager
import kotlin.jvm.internal.Ref

// Shared success callback; `kind` selects which of the captured values are used and how.
class SuccessHandler(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int
) : (Any?) -> Unit {

    /**
     * Reorders its arguments into the slot order that the kind 1 branch casts: activity first,
     * searchActivity second, spinner third and the genre map fourth.
     */
    constructor(genres: Map<*, *>, activity: SearchActivity, searchActivity: SearchActivity, spinner: Spinner) :
        this(activity, searchActivity, spinner, genres, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?) {
        // Any kind outside 0 to 6 falls to the else branch, which expects the request body first
        // and the TokenManager second.
        when (kind) {
            0 -> {
                val context = first as ProfileActivity
                val vodFavoritesList = second as ArrayList<ContentItem>
                val favoritesAdapter = third as ContentAdapter2
                val ratingsMap = fourth as Map<*, *>
                val snapshot = result as QuerySnapshot

                // build ContentItems from the favorite documents
                val freshItems = ArrayList<ContentItem>()
                for (doc in snapshot) {
                    // A document with no string id is skipped entirely. Every other missing field
                    // gets a default, such as 0 for tmdbId and views, "movie" for type and false
                    // for both flags.
                    val id = doc.getString("id") ?: continue
                    val tmdbId = doc.getLong("tmdbId")?.toInt() ?: 0
                    val title = doc.getString("title") ?: ""
                    val overview = doc.getString("overview") ?: ""
                    val posterPath = doc.getString("posterPath") ?: ""
                    val backdropPath = doc.getString("backdropPath") ?: ""
                    val type = doc.getString("type") ?: "movie"
                    val viewingLink = doc.getString("viewingLink") ?: ""
                    val views = doc.getLong("views")?.toInt() ?: 0
                    val addedAt = doc.getString("addedAt") ?: ""
                    val isPremium = doc.getBoolean("isPremium") ?: false
                    val isKids = doc.getBoolean("isKids") ?: false
                    freshItems.add(
                        ContentItem(
                            id = id,
                            tmdbId = tmdbId,
                            title = title,
                            overview = overview,
                            posterPath = posterPath,
                            backdropPath = backdropPath,
                            type = type,
                            viewingLink = viewingLink,
                            views = views,
                            addedAt = addedAt,
                            isPremium = isPremium,
                            isKids = isKids
                        )
                    )
                }

                // Zero or one item needs no ordering. Larger lists are sorted by
                // ContentTmdbComparator built from ratingsMap.
                if (freshItems.size > 1) {
                    freshItems.sortWith(ContentTmdbComparator(ratingsMap, 0))
                }

                // cache the list
                val prefs = context.getSharedPreferences("favorites_cache", Context.MODE_PRIVATE)
                // The sorted list is stored as Gson JSON under favorites_list in the private
                // favorites_cache preferences. apply() writes asynchronously, so nothing here
                // waits on disk.
                val editor = prefs.edit()
                val gson = Gson()
                val json = gson.toJson(freshItems)
                editor.putString("favorites_list", json)
                editor.apply()

                // update local
                vodFavoritesList.clear()
                // Clearing and refilling keeps the caller's ArrayList instance, so every holder of
                // that reference sees the new items. notifyDataSetChanged then redraws all rows.
                vodFavoritesList.addAll(freshItems)
                favoritesAdapter.notifyDataSetChanged()
            }
            1 -> {
                val genres = fourth as Map<*, String>
                val activity = first as SearchActivity
                val searchActivity = second as SearchActivity
                val spinner = third as Spinner
                val tvGenres = result as Map<*, String>
                // Genres from the constructor map and from the result are merged, deduplicated by
                // the set and sorted in natural String order. For example, Drama and Action plus
                // Drama and Kids gives Action, Drama, Kids.
                val allGenres = (genres.values + tvGenres.values).toSet().sorted()
                // The spinner update is posted through runOnUiThread because Android views must be
                // changed on the main thread.
                activity.runOnUiThread(ActivityTask(allGenres, 25, searchActivity, spinner))
            }
            2 -> {
                val chatRepository = first as ChatRepository
                val chatId = second as String
                val chatRef = third as DocumentReference
                val callback = fourth as (Boolean) -> Unit
                val snapshot = result as QuerySnapshot
                // delete every document of the query in one batch
                val batch = chatRepository.db.batch()
                for (doc in snapshot.documents) {
                    batch.delete(doc.reference)
                }
                val task = batch.commit()
                // Control passes to ChatListCallback through SuccessDispatcher2 only after the
                // batch commits. A failed commit goes straight to the caller's callback.
                val next = ChatListCallback(chatRef, chatId, 16, callback)
                task.addOnSuccessListener(SuccessListener2(next, 12))
                    .addOnFailureListener(ChatFailureListener(callback, 1))
            }
            3 -> {
                val storageRef = first as StorageReference
                val chatRepository = second as ChatRepository
                val chatId = third as String
                val onResult = fourth as (Boolean) -> Unit
                // The task result is not read. This branch requests storageRef's download URL and
                // routes success to ChatListCallback and failure to onResult through
                // FailureForwarder.
                val downloadUrl = storageRef.downloadUrl
                val next = ChatListCallback(chatRepository, 15, chatId, onResult)
                downloadUrl.addOnSuccessListener(SuccessListener2(next, 8))
                    .addOnFailureListener(FailureForwarder(onResult, 1))
            }
            4 -> {
                val chatRef = first as DocumentReference
                val lastMessage = second as String
                val chatRepository = third as ChatRepository
                val onResult = fourth as (Boolean) -> Unit
                // Dotted paths change only lastMessage and lastMessageAt inside the data map and
                // leave its other entries as they are. The returned task isn't observed.
                chatRef.update(
                    mapOf(
                        "data.lastMessage" to lastMessage,
                        "data.lastMessageAt" to Timestamp.now()
                    )
                )
                Log.d(chatRepository.tag, "sendMessage: success")
                // onResult(true) runs as soon as the update is issued, before that write
                // completes.
                onResult(true)
            }
            5 -> {
                val feedRepository = first as FeedRepository
                val postId = second as String
                // The IntRef is read when this runs, so it holds whatever count the earlier step
                // stored in it, not its value at construction.
                val deletedCount = third as Ref.IntRef
                val callback = fourth as CommentCallback
                // The comment counter drops by the deleted count in one server-side increment.
                // With 10 comments and 3 deleted, increment(-3) leaves 7.
                val task = feedRepository.collection.document(postId)
                    .update("data.commentsCount", FieldValue.increment(-deletedCount.element.toLong()))
                val next = CallbackDispatcher(callback, 23)
                task.addOnSuccessListener(SuccessListener2(next, 20))
                    .addOnFailureListener(CommentDeleteFailureListener(callback, 0))
            }
            6 -> {
                val tokenManager = first as TokenManager
                val body = second as RequestBody
                val onFailure = third as () -> Unit
                val onSuccess = fourth as (Any?) -> Unit
                val token = result as AppCheckToken
                val length = token.token.length
                var cert: String? = null
                try {
                    // Reading the certificate can throw. The empty catch leaves cert null, and the
                    // log shows that as "null".
                    cert = tokenManager.appCertificates().firstOrNull()
                } catch (e: Throwable) {
                }
                Log.d("TokenManager", "getSignedDownloadUrl: appCheck.len=$length cert=${cert ?: "null"}")
                val builder = Request.Builder()
                builder.url("https://functions.example/getSignedDownloadUrl")
                builder.post(body)
                builder.addHeader("Content-Type", "application/json")
                var headerCert: String? = null
                try {
                    // The certificate is read again for the header, guarded the same way, so a
                    // failure sends "unknown" instead of stopping the request.
                    headerCert = tokenManager.appCertificates().firstOrNull()
                } catch (e: Throwable) {
                }
                builder.addHeader("X-App-Cert", headerCert ?: "unknown")
                builder.addHeader("X-Firebase-AppCheck", token.token)
                val request = builder.build()
                // The request and both callbacks are handed to DeferredTask on a new thread, so
                // this callback returns without waiting on it.
                Thread(DeferredTask(tokenManager, request, onFailure, onSuccess, 12)).start()
            }
            else -> {
                // Here the body is in the first slot and the TokenManager in the second, the
                // reverse of kind 6.
                val body = first as RequestBody
                val tokenManager = second as TokenManager
                // Both callbacks stay untyped and are passed to DeferredTask unchanged.
                val tokenCallback = third
                val requestCallback = fourth
                val token = result as AppCheckToken
                Log.d("TokenManager", "Got App Check token (len=${token.token.length}) -> calling function")
                val builder = Request.Builder()
                builder.url("https://functions.example/getAppTokens")
                builder.post(body)
                builder.addHeader("Content-Type", "application/json")
                var cert: String? = null
                try {
                    cert = tokenManager.appCertificates().firstOrNull()
                } catch (e: Throwable) {
                }
                builder.addHeader("X-App-Cert", cert ?: "unknown")
                builder.addHeader("X-Firebase-AppCheck", token.token)
                val request = builder.build()
                Thread(DeferredTask(tokenManager, request, tokenCallback, requestCallback, 13)).start()
            }
        }
    }
}
