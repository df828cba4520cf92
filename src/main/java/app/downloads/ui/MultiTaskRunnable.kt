package app.downloads.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.f_2
import androidx.fragment.app.k_2
import app.callbacks.ResultCallback
import app.io.CloseableUtil
import app.media.CatalogItem
import app.data.ContentRepository
import app.ui2.CallbackHandler
import app.ui2.PosterViewHolder
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.AsyncQueue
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
            0 -> {
                val dialog = secondArg as Dialog
                val dataObj = thirdArg as kotlin.jvm.internal.u_2
                val activity = firstArg as DownloadsSeriesDetailActivity
                DownloadsSeriesDetailActivity.handleDialogTask(dialog, dataObj, activity)
            }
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
                adapter.secondaryData = map
                
                // Notify UI of data changes
                adapter.notifyDataSetChanged()
            }
            2 -> {
                val callback = firstArg as CallbackHandler
                val cacheKey = secondArg as String
                @Suppress("UNCHECKED_CAST")
                val cacheKeyPair = thirdArg as v5.e_2<String, String?>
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
                        callback.invoke(w5.p_2.a)
                    }
                } catch (e: Exception) {
                    // Malformed JSON or any other exception gives the callback the same value as a
                    // cache miss.
                    callback.invoke(w5.p_2.a)
                }
            }
            3 -> {
                val viewHolder = secondArg as PosterViewHolder
                val item = thirdArg as CatalogItem
                val posterUrl = firstArg as String
                
                // Verify ViewHolder is still bound to the same item
                if (viewHolder.posterView.getTag(R.id.poster) == item.id) {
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
            4 -> {
                val target = secondArg as B3.f_2
                val future = thirdArg as q6.b_2
                val executor = firstArg as ThreadPoolExecutor
                try {
                    val config = p2.q.B(target.b as Context)
                    // This exception is caught below, so future receives it like any other
                    // failure.
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val loader = config.b as androidx.emoji2.text.m_2
                    synchronized(loader.d) {
                        loader.f = executor
                    }
                    (config.b as androidx.emoji2.text.h_2).j(
                        androidx.emoji2.text.j(
                            future,
                            executor,
                        ),
                    )
                } catch (t: Throwable) {
                    // Any failure, including one during setup, is passed to future, and the
                    // executor passed in is shut down.
                    future.D(t)
                    executor.shutdown()
                }
            }
            5 -> {
                val manager = secondArg as k_2
                val view = thirdArg as View
                val transitionAnimator = firstArg as f_2
                manager.a.endViewTransition(view)
                transitionAnimator.a()
            }
            6 -> {
                // Downloads the image into a temp file, scales it by the name of the target's folder,
                // saves it to the target file and passes the Bitmap (or null) to the callback
                val file = secondArg as File
                val imageUrl = thirdArg as String
                @Suppress("UNCHECKED_CAST")
                val onResult = firstArg as ResultCallback<Bitmap?>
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
                        Q5.j.d0(parentDirName, "poster", false) -> v5.e_2(500, 750)
                        Q5.j.d0(parentDirName, "backdrop", false) -> v5.e_2(1280, 720)
                        else -> v5.e_2(1080, 1080)
                    }

                    // Step 3: Decode + resize in one call
                    val resized: Bitmap? = CloseableUtil.decodeScaledBitmap(
                        dims.a, dims.b,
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
            7 -> {
                val crashlyticsCore = secondArg as CrashlyticsCore
                val th = thirdArg as Throwable
                @Suppress("UNCHECKED_CAST")
                val customData = firstArg as Map<String, String>
                CrashlyticsCore.i(crashlyticsCore, th, customData)
            }
            8 -> {
                val asyncEventListener = secondArg as AsyncEventListener<*>
                val value = thirdArg
                val error = firstArg as FirebaseFirestoreException
                AsyncEventListener.a(asyncEventListener, value, error)
            }
            9 -> {
                val firestoreClient = secondArg as FirestoreClient
                val bundleReader = thirdArg as BundleReader
                val loadBundleTask = firstArg as LoadBundleTask
                FirestoreClient.c(firestoreClient, bundleReader, loadBundleTask)
            }
            10 -> {
                val firestoreClient = secondArg as FirestoreClient
                @Suppress("UNCHECKED_CAST")
                val queries = thirdArg as List<Any?>
                val taskCompletionSource = firstArg as TaskCompletionSource<*>
                FirestoreClient.e(firestoreClient, queries, taskCompletionSource)
            }
            11 -> {
                val firestoreClient = secondArg as FirestoreClient
                val query = thirdArg as String
                val taskCompletionSource = firstArg as TaskCompletionSource<*>
                FirestoreClient.i(firestoreClient, query, taskCompletionSource)
            }
            12 -> {
                val runnable = secondArg as Runnable
                @Suppress("UNCHECKED_CAST")
                val throwableArray = thirdArg as Array<Throwable>
                val semaphore = firstArg as Semaphore
                AsyncQueue.b(runnable, throwableArray, semaphore)
            }
            13 -> {
                val callable = secondArg as Callable<*>
                val executor = thirdArg as Executor
                val taskCompletionSource = firstArg as TaskCompletionSource<*>
                AsyncQueue.c(callable, executor, taskCompletionSource)
            }
            else -> {
                val workTimer = secondArg as p2.e_2
                val future: Future<*> = thirdArg as R3.c_2
                val workSpec = firstArg as p2.r_2
                // An interrupted wait or a failed future counts as true, the value logged as
                // reschedule.
                val fromFutureTask = try {
                    future.get() as Boolean
                } catch (_: InterruptedException) {
                    true
                } catch (_: ExecutionException) {
                    true
                }
                synchronized(workTimer.k) {
                    val workId = l2.a_2.h(workSpec.d)
                    val baseWorkId = workId.a
                    // === compares identity, so b runs only when c still returns this very
                    // workSpec object, not merely an equal one.
                    if (workTimer.c(baseWorkId) === workSpec) {
                        workTimer.b(baseWorkId)
                    }
                    androidx.work.r_2.d().a(
                        p2.e_2.l,
                        "${p2.e_2::class.java.simpleName} $baseWorkId executed; reschedule = $fromFutureTask",
                    )
                    // Listeners run while workTimer.k is still held.
                    for (listener in workTimer.j) {
                        listener.a(workId, fromFutureTask)
                    }
                }
            }
        }
    }
}
