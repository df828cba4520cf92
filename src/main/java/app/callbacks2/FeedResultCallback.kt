/*
 * Completes feed operations for FeedActivity in two modes. Mode 0 takes a success flag and an
 * optional message and forwards them to the UI thread through an Actor. Any other mode takes the
 * loaded post list and an error string and refreshes the adapter. It then keeps the posts in
 * PostCache, saves them as JSON in shared preferences with a save time, and posts a TaskRunner to
 * the recycler view.
 */
package app.callbacks2

import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cache.PostCache
import app.tasks.TaskRunner
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.model.Post
import org.json.JSONArray
import org.json.JSONObject

class FeedResultCallback(val feedActivity: FeedActivity, private val mode: Int) : (Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?): Any {
        when (mode) {
            0 -> {
                // The cast throws if the first argument is null or not a Boolean.
                val success = p1 as Boolean
                val msg = p2 as String?
                feedActivity.runOnUiThread(Actor(success, feedActivity, msg))
            }
            else -> {
                // This branch touches views and shows a toast directly, so it must run on the main
                // thread. An error leaves the adapter and both caches untouched, and a null list
                // with no error is treated as empty.
                val result = p1 as List<Post>?
                val error = p2 as String?
                (feedActivity.binding.swipeRefresh as SwipeRefreshLayout).isRefreshing = false
                if (error != null) {
                    Toast.makeText(feedActivity, error, 0).show()
                } else {
                    val posts = result ?: emptyList()
                    feedActivity.adapter.posts.clear()
                    feedActivity.adapter.posts.addAll(posts)
                    feedActivity.adapter.notifyDataSetChanged()
                    PostCache.cachedPosts = posts
                    try {
                        // Null strings are stored as "" and missing timestamps as 0, so a post
                        // with no createdAt is saved with createdAtMs 0.
                        val arr = JSONArray()
                        posts.forEach { p ->
                            val o = JSONObject()
                            o.put("id", p.id)
                            o.put("authorId", p.authorId)
                            o.put("authorName", p.authorName)
                            o.put("caption", p.caption)
                            o.put("imageUrl", p.imageUrl ?: "")
                            o.put("createdAtMs", p.createdAt?.toDate()?.time ?: 0L)
                            o.put("updatedAtMs", p.updatedAt?.toDate()?.time ?: 0L)
                            o.put("likesCount", p.likesCount)
                            o.put("commentsCount", p.commentsCount)
                            o.put("likedByMe", p.likedByMe)
                            o.put("edited", p.edited)
                            o.put("mediaType", p.mediaType ?: "")
                            o.put("videoUrl", p.videoUrl ?: "")
                            o.put("mentionType", p.mentionType ?: "")
                            o.put("mentionId", p.mentionId ?: "")
                            o.put("mentionTitle", p.mentionTitle ?: "")
                            o.put("mentionPosterUrl", p.mentionPosterUrl ?: "")
                            arr.put(o)
                        }
                        feedActivity.getSharedPreferences("feed_cache_prefs", 0).edit()
                            .putString("feed_posts_json", arr.toString())
                            .putLong("feed_cached_at", System.currentTimeMillis())
                            .apply()
                    } catch (e: Exception) {
                        // A failure here is only logged: the in-memory cache is already set and
                        // the TaskRunner below is still posted.
                        Log.w("PostCache", "Failed to save cache: " + e.message)
                    }
                    (feedActivity.binding.recyclerView as RecyclerView).post(TaskRunner(feedActivity, 22))
                }
            }
        }
        // Every mode returns Unit, since the function type must return Any.
        return Unit
    }
}
