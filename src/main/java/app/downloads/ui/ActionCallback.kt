/*
 * Routes one result value to a handler chosen by the case number fixed at construction, so a
 * single function type can serve as the listener for many unrelated calls. The chosen branch casts
 * the value and combines it with the captured target and argument. String results become UI tasks
 * posted to an activity's UI thread, and image paths become full URLs loaded on a view or on a new
 * thread. Firestore snapshots become Post lists, admin flags or a cached token flag, and a saved
 * download gets a new poster path. The only state is the three constructor fields.
 */
package app.downloads.ui

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.util.Log
import app.callbacks2.ChatListCallback
import app.callbacks2.FeedResultCallback
import app.callbacks2.ReferralLoader as TaskRunnable
import app.chat.CallbackAdapter
import app.chat.ChatRepository
import app.media.CatalogItem
import app.media.TokenManager
import app.media.TokenManager2
import app.media.TokenUpdate
import app.tasks2.ActivityTask
import app.ui2.CommentsSheet
import app.ui2.EpisodeViewHolder
import app.ui2.ImageTextViewHolder
import app.ui2.LogoLabelViewHolder
import app.ui2.LogoViewHolder
import app.ui2.itemId
import app.view.MultiTypeHolder
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.downloads.DownloadsActivity
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity
import com.valnoria.iptvmax.model.Post
import java.io.File
import java.util.Locale

/**
 * caseId picks the branch in invoke, and target and argument are whatever that branch casts them
 * to, so each case number must be paired with matching object types.
 */
class ActionCallback(
    val caseId: Int,
    val target: Any?,
    val argument: Any?,
) : (Any?) -> Unit {
    /**
     * Every cast uses as, so a value, target or argument of the wrong type throws
     * ClassCastException instead of being skipped; only the casts to nullable types accept null.
     */
    override fun invoke(value: Any?) {
        when (caseId) {
            // Cases 0 and 2 share one pattern for two download screens: the string result and the
            // holder go to an ActivityTask run on the activity's UI thread, under a case number
            // that ActivityTask reads.
            0 -> {
                val str = value as String
                val episodeViewHolder = argument as MultiTypeHolder
                (target as DownloadsActivity).runOnUiThread(
                    ActivityTask(episodeViewHolder, 28, target, str)
                )
            }

            1 -> {
                val url = value as String?
                val downloadItem = argument as DownloadItem
                val downloadsActivity = target as DownloadsActivity
                // A null, empty or whitespace-only url leaves the stored item and the screen
                // untouched.
                if (!url.isNullOrBlank()) {
                    // Only posterPath changes; every other field is carried over by copy.
                    val updatedItem = downloadItem.copy(posterPath = url)
                    // The item is saved on the calling thread; only the follow-up
                    // AdminContentCallback is posted to the UI thread.
                    ChatCallback.save(downloadsActivity as Context, updatedItem)
                    downloadsActivity.runOnUiThread(AdminContentCallback(downloadsActivity, 0))
                }
            }

            2 -> {
                val url = value as String
                val episodeViewHolder = argument as MultiTypeHolder
                (target as DownloadsSeriesDetailActivity).runOnUiThread(
                    ActivityTask(episodeViewHolder, 29, target, url)
                )
            }

            3 -> {
                val chatRepository = target as ChatRepository
                Log.d(chatRepository.tag, "setRoomPhoto: photoUrl updated")
                @Suppress("UNCHECKED_CAST")
                (argument as (Boolean) -> Unit).invoke(true)
            }

            4 -> {
                val chatRepository = target as ChatRepository
                val documentReference = value as DocumentReference
                Log.d(chatRepository.tag, "createRoom: success id=${documentReference.id}")
                (argument as ChatListCallback).invoke(documentReference.id)
            }

            5 -> {
                val feedCallback = target as FeedResultCallback
                val currentUserId = argument as String?
                val documents = (value as QuerySnapshot).documents
                // Each document becomes one Post, in snapshot order; an empty snapshot yields an
                // empty list.
                val posts = documents.map { documentSnapshot ->
                    val id = documentSnapshot.id
                    val data = documentSnapshot.data ?: emptyMap()
                    // Post fields are stored in the nested "data" map
                    val fields: Map<String, Any?> =
                        (data["data"] as? Map<*, *>)?.mapKeys { it.key?.toString() ?: "" } ?: emptyMap()
                    // Text fields default to empty strings, while the URL, media and mention
                    // fields stay null when absent or not strings.
                    val authorId = fields["authorId"] as? String ?: ""
                    val authorName = fields["authorName"] as? String ?: ""
                    val caption = fields["caption"] as? String ?: ""
                    val imageUrl = fields["imageUrl"] as? String
                    val mediaType = fields["mediaType"] as? String
                    val videoUrl = fields["videoUrl"] as? String
                    // The nested field path is tried first, and the top-level field only when the
                    // nested one is absent.
                    val createdAt = documentSnapshot.getTimestamp("data.createdAt")
                        ?: documentSnapshot.getTimestamp("createdAt")
                    val updatedAt = documentSnapshot.getTimestamp("data.updatedAt")
                        ?: documentSnapshot.getTimestamp("updatedAt")
                    val likedBy = (fields["likedBy"] as? List<*>)?.mapNotNull { it as? String } ?: emptyList()
                    // Without a numeric likesCount, the count falls back to the liker list: a
                    // likedBy of ["u1", "u2"] gives 2.
                    val likeCount = (fields["likesCount"] as? Number)?.toLong() ?: likedBy.size.toLong()
                    val commentCount = (fields["commentsCount"] as? Number)?.toLong() ?: 0L
                    // A null or blank user id is never counted as a liker.
                    val isLiked = if (!currentUserId.isNullOrBlank()) likedBy.contains(currentUserId) else false
                    val isEdited = (fields["edited"] as? Boolean) == true
                    val mentionType = fields["mentionType"] as? String
                    val mentionId = fields["mentionId"] as? String
                    val mentionTitle = fields["mentionTitle"] as? String
                    val mentionPosterUrl = fields["mentionPosterUrl"] as? String
                    Post(
                        id,
                        authorId,
                        authorName,
                        caption,
                        imageUrl,
                        mediaType,
                        videoUrl,
                        createdAt,
                        updatedAt,
                        likeCount,
                        commentCount,
                        isLiked,
                        isEdited,
                        mentionType,
                        mentionId,
                        mentionTitle,
                        mentionPosterUrl
                    )
                }
                // The whole list is delivered in one call, with null as the second argument.
                feedCallback.invoke(posts, null)
            }

            6 -> {
                val snapshot = value as DocumentSnapshot
                val currentUserId = argument as String?
                val commentsSheet = target as CommentsSheet
                val dataRole = ((snapshot.get("data") as? Map<*, *>)?.get("role") as? String)
                    ?.lowercase(Locale.ROOT)
                val rootRole = snapshot.getString("role")?.lowercase(Locale.ROOT)
                // Either role counts, compared after lowercasing, so a root role of "Admin" makes
                // isAdmin true even when the nested role is "user".
                val isAdmin =
                    "admin" == dataRole ||
                            "admin" == rootRole
                commentsSheet.showLikes = isAdmin
                val adapter = commentsSheet.adapter
                adapter.currentUserId = currentUserId
                adapter.isAdmin = isAdmin
                adapter.showLikes = isAdmin
                // All rows are rebound so each one picks up the new user id and admin flags.
                adapter.notifyDataSetChanged()
            }

            7 -> {
                val posterPath = value as String?
                val catalogItem = argument as CatalogItem
                val episodeViewHolder = target as EpisodeViewHolder
                val posterUrl =
                    if (posterPath.isNullOrEmpty()) null else "https://image.tmdb.org/t/p/w500" + posterPath
                if (!posterUrl.isNullOrEmpty()) {
                    // The poster view is tagged with the item's id before the load is posted, so
                    // the view records which item the request was made for.
                    episodeViewHolder.posterView.setTag(R.id.poster, catalogItem.itemId)
                    episodeViewHolder.posterView.post(
                        MultiTaskRunnable(
                            episodeViewHolder,
                            3,
                            catalogItem,
                            posterUrl
                        )
                    )
                }
            }

            8 -> {
                val fileObj = value as String?
                val outputFile = argument as ImageTextViewHolder
                val outFile2 = target as File
                // Builds the image URL from a non-null path, then starts a new Thread running
                // MultiTaskRunnable with the File target and a CallbackAdapter around the holder.
                val allowInsecure = if (fileObj != null)
                    "https://image.tmdb.org/t/p/w342" + fileObj else null
                if (!allowInsecure.isNullOrEmpty()) {
                    val destination = CallbackAdapter(outputFile, 6)
                    Thread(
                        MultiTaskRunnable(
                            outFile2,
                            6,
                            allowInsecure,
                            destination
                        )
                    ).start()
                }
            }

            9 -> {
                val fileObj = value as String?
                val outputFile = argument as LogoViewHolder
                val outFile2 = target as File
                val allowInsecure = if (fileObj != null)
                    "https://image.tmdb.org/t/p/w342" + fileObj else null
                // Same flow as case 8, except that the holder is a LogoViewHolder and its
                // CallbackAdapter uses case number 8.
                if (!allowInsecure.isNullOrEmpty()) {
                    val destination = CallbackAdapter(outputFile, 8)
                    Thread(
                        MultiTaskRunnable(
                            outFile2,
                            6,
                            allowInsecure,
                            destination
                        )
                    ).start()
                }
            }

            10 -> {
                val bitmap = value as Bitmap?
                val outputFile = argument as LogoLabelViewHolder
                val context = target as Context?
                (context as? Activity)?.runOnUiThread(
                    TaskRunnable(
                        21,
                        bitmap,
                        outputFile
                    )
                )
            }

            else -> {
                // Reached by any caseId outside 0 to 10, not only 11.
                val tokenManager2 = value as DocumentSnapshot
                val tokenManager = argument as TokenManager2
                val sharedPreferences = target as SharedPreferences
                val data = tokenManager2.get("data")
                val value2 = if (data is Map<*, *>) data["requireFirstRewardedForTokens"] else null
                // The nested data map wins when it holds a Boolean; otherwise the top-level field
                // is read, and an absent flag becomes false. For example, a nested value of "yes"
                // with a top-level true gives true.
                val firstRewardedForTokens = (value2 as? Boolean ?: tokenManager2.getBoolean("requireFirstRewardedForTokens")) ?: false
                Log.d(
                    "TokenManager",
                    "Remote flag fetched (no cache) requireFirstRewardedForTokens=" + firstRewardedForTokens
                )
                // apply writes to disk asynchronously, so the cached flag may not be on disk yet
                // when TokenUpdate runs.
                sharedPreferences.edit().putBoolean("require_first_rewarded_tokens_cache", firstRewardedForTokens)
                    .apply()
                // The fetched flag reaches the token manager on the main thread, after the cache
                // edit has been made on the calling thread.
                TokenManager.runOnMainThread(
                    TokenUpdate(
                        tokenManager,
                        firstRewardedForTokens,
                        0
                    )
                )
            }
        }
    }
}

// Names this callback uses for classes and members declared otherwise.
private typealias AdminContentCallback = DownloadsUiTask
private typealias ChatCallback = DownloadStore
/**
 * Supplies the log tag for the messages in cases 3 and 4.
 */
private val ChatRepository.tag: String get() = logTag
