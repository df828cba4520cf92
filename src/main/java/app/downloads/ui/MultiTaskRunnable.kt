package app.downloads.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import app.io.CloseableUtil
import app.media.CatalogItem
import app.data.ContentRepository
import app.ui2.CallbackHandler
import app.ui2.itemId
import app.ui2.EpisodeViewHolder as PosterViewHolder
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestoreException
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity
import java.io.File
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import org.json.JSONArray
import org.json.JSONObject

/** Runs one of several small tasks, selected by [taskType]. */
class MultiTaskRunnable(
    val secondArg: Any?,
    val taskType: Int,
    val thirdArg: Any?,
    val firstArg: Any?,
) : Runnable {

    /** Creates the task that refreshes the adapter of [activity]. */
    constructor(
        activity: DownloadsSeriesDetailActivity,
        items: List<*>,
        map: LinkedHashMap<*, *>,
    ) : this(items, 1, map, activity)

    /**
     * Each taskType reads secondArg, thirdArg and firstArg as different types. A wrong argument
     * fails with ClassCastException at the casts, before any work runs.
     */
    override fun run() {
        when (taskType) {
            1 -> {
                // Render into the adapter of the Activity passed as firstArg (secondArg=items, thirdArg=map)
                val activity = firstArg as DownloadsSeriesDetailActivity
                val items = secondArg as List<*>
                val map = thirdArg as LinkedHashMap<*, *>
                
                val adapter = activity.adapter
                @Suppress("UNCHECKED_CAST")
                val adapterItems = adapter.items as ArrayList<Any?>
                
                // Clear and replace items
                adapterItems.clear()
                // The elements of items are copied into the adapter's own list, so later changes
                // to items do not reach the adapter.
                adapterItems.addAll(items)
                
                // Set the map data
                adapter.secondaryData = map as Map<Int, Pair<String?, String?>>
                
                // Notify UI of data changes
                adapter.notifyDataSetChanged()
            }
            2 -> {
                val callback = firstArg as CallbackHandler
                val cacheKey = secondArg as String
                @Suppress("UNCHECKED_CAST")
                val cacheKeyPair = thirdArg as Pair<String, String?>
                try {
                    // 86_400_000 ms is 24 hours.
                    val cachedData = ContentRepository.getCached(cacheKey, 86_400_000L)
                    if (cachedData != null) {
                        // A missing "genres" array yields an empty list, which is still cached and
                        // delivered.
                        val genresArray = JSONObject(cachedData).optJSONArray("genres") ?: JSONArray()
                        val genresList = MutableList(genresArray.length()) { i ->
                            genresArray.getJSONObject(i).optString("name")
                        }
                        // The list is cached before the callback runs, so a callback that reads
                        // genreCache already finds it.
                        ContentRepository.genreCache[cacheKeyPair] = genresList
                        callback.invoke(genresList)
                    } else {
                        callback.invoke(emptyList<String>())
                    }
                } catch (e: Exception) {
                    // Malformed JSON or any other exception gives the callback the same value as a
                    // cache miss.
                    callback.invoke(emptyList<String>())
                }
            }
            3 -> {
                val viewHolder = secondArg as PosterViewHolder
                val item = thirdArg as CatalogItem
                val posterUrl = firstArg as String
                
                // Verify ViewHolder is still bound to the same item
                if (viewHolder.posterView.getTag(R.id.poster) == item.itemId) {
                    // Ensure ImageView is still in the window
                    if (viewHolder.posterView.isAttachedToWindow) {
                        // Placeholder and error share one drawable, so a failed load looks the
                        // same as one still in progress.
                        Glide.with(viewHolder.posterView.context)
                            .load(posterUrl)
                            .placeholder(R.drawable.stat_notify_sdcard)
                            .error(R.drawable.stat_notify_sdcard)
                            .centerCrop()
                            .into(viewHolder.posterView)
                    }

                }
            }
            6 -> {
                // Downloads the image into a temp file, scales it by the name of the target's folder,
                // saves it to the target file and passes the Bitmap (or null) to the callback
                val file = secondArg as File
                val imageUrl = thirdArg as String
                @Suppress("UNCHECKED_CAST")
                val onResult = firstArg as (Bitmap?) -> Any?
                // Declared outside the try so the finally block can delete the temp file whichever
                // step fails.
                var tmp: File? = null
                try {
                    // Step 1: Download image from URL
                    // Ensure the target file directory exists
                    val parent = file.parentFile ?: file.absoluteFile.parentFile
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs()
                    }
                    // The temp file is created in the target's own directory.
                    val tmpFile = File.createTempFile("imgdl_", ".tmp", parent)
                    tmp = tmpFile
                    URL(imageUrl).openStream().use { input ->
                        tmpFile.outputStream().use { output ->
                            val buf = ByteArray(32768)
                            var c: Int
                            while (input.read(buf).also { c = it } != -1) {
                                output.write(buf, 0, c)
                            }
                        }
                    }

                    // Step 2: Determine target dimensions based on parent directory name
                    //   "poster"   → 500 × 750  (portrait)
                    //   "backdrop" → 1280 × 720  (landscape)
                    //   otherwise  → 1080 × 1080  (square)
                    val parentDirName = (file.parentFile?.name ?: "").lowercase()
                    val dims = when {
                        parentDirName.contains("poster") -> Pair(500, 750)
                        parentDirName.contains("backdrop") -> Pair(1280, 720)
                        else -> Pair(1080, 1080)
                    }

                    // Step 3: Decode + resize in one call
                    val resized: Bitmap? = CloseableUtil.decodeScaledBitmap(
                        dims.first, dims.second,
                        tmpFile.absolutePath,
                    )

                    // Step 4: Save back to original path + callback
                    if (resized != null) {
                        // When decoding returns null, the target file is left as it was and the
                        // callback gets null.
                        CloseableUtil.saveBitmap(file, resized)
                    }
                    onResult.invoke(resized)
                } catch (e: Exception) {
                    // Network, IO and decode exceptions all reach the callback as null.
                    onResult.invoke(null)
                } finally {
                    try {
                        // Runs after both success and failure. A failed delete is ignored.
                        tmp?.delete()
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }
}
