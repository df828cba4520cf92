/*
 * Runs one video download for a WorkManager job. It reads the job's input data, shows a foreground
 * notification, records the item as running in DownloadStore, and then streams the HTTP response
 * body into a file in the app's external "downloads" directory. Progress is reported through the
 * worker as bytes arrive. The result is written back to DownloadStore and broadcast, and any stop
 * or error deletes the partial file.
 */
package app.downloads.ui

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import androidx.work.ListenableWorker.Result
import androidx.work.workDataOf
import com.valnoria.iptvmax.downloads.VideoDownloadWorker
import java.io.File
import java.io.FileOutputStream
import okhttp3.Request

// Executa download
class DownloadWorkerCoroutine(private val worker: VideoDownloadWorker) {
    suspend fun run(): Result {
        // A missing id or url fails the job before any notification or store entry is created.
        val id = worker.inputData.getString("id") ?: return Result.failure()
        val url = worker.inputData.getString("url") ?: return Result.failure()
        val title = worker.inputData.getString("title")
        val type = worker.inputData.getString("type") ?: "movie"
        val posterPath = worker.inputData.getString("posterPath")
        // Zero is the default when the key is absent, and it and negatives become null, so only
        // positive numbers reach the stored item.
        val tmdbId = worker.inputData.getInt("tmdbId", 0).takeIf { it > 0 }
        val season = worker.inputData.getInt("season", 0).takeIf { it > 0 }
        val episode = worker.inputData.getInt("episode", 0).takeIf { it > 0 }
        worker.ensureChannel()
        worker.currentDisplayTitle = worker.buildDisplayTitle(type, title, season, episode)
        worker.setForeground(worker.createForegroundInfo(worker.currentDisplayTitle))
        DownloadStore.upsert(
            worker.applicationContext,
            DownloadItem(
                id = id,
                type = type,
                title = title,
                posterPath = posterPath,
                tmdbId = tmdbId,
                season = season,
                episode = episode,
                videoUrl = url,
                status = "running"
            )
        )
        val fileName = worker.buildFileName(type, tmdbId, season, episode, title, url)
        val dir = File(worker.applicationContext.getExternalFilesDir(null), "downloads").apply { if (!exists()) mkdirs() }
        val outFile = File(dir, fileName)
        try {
            worker.client.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
                if (!resp.isSuccessful) throw RuntimeException("HTTP ${resp.code}")
                val body = resp.body ?: throw RuntimeException("Sem corpo de resposta")
                // An unknown length (-1) becomes 0, so the loop reports only byte counts at 0
                // percent, and the success record stores 0 as the size.
                val contentLength = body.contentLength().takeIf { it >= 0 } ?: 0L
                body.source().inputStream().use { input ->
                    FileOutputStream(outFile).use { fos ->
                        val buffer = ByteArray(8192)
                        var total = 0L
                        var read: Int
                        var lastPct = -1
                        while (input.read(buffer).also { read = it } != -1) {
                            fos.write(buffer, 0, read)
                            total += read
                            if (contentLength > 0) {
                                // Integer percent, for example 5,000,000 of 20,000,000 bytes gives
                                // 25; updates are sent only when this value changes, so a
                                // known-length download makes at most about 101 calls.
                                val pct = (total * 100 / contentLength).toInt()
                                if (pct != lastPct) {
                                    lastPct = pct
                                    worker.updateProgress(id, pct, total, contentLength)
                                }
                            } else {
                                worker.updateProgress(id, 0, total, contentLength)
                            }
                            // The stop flag is checked after each 8192-byte chunk is written, and
                            // the "Canceled" message is what the catch block matches on.
                            if (worker.isStopped) throw RuntimeException("Canceled")
                        }
                        fos.flush()
                    }
                }
                val uri = Uri.fromFile(outFile)
                DownloadStore.updateStatus(worker.applicationContext, id, "success", 100, contentLength, contentLength, uri.toString())
                worker.sendProgressBroadcast(id, "success", 100, contentLength, contentLength)
                return Result.success(workDataOf("localPath" to uri.toString()))
            }
        } catch (t: Throwable) {
            // A stop, this exact message or an interruption counts as cancellation: the partial
            // file is removed and notification 2001 is cleared.
            if (worker.isStopped || t.message == "Canceled" || t is InterruptedException) {
                runCatching { if (outFile.exists()) outFile.delete() }
                DownloadStore.updateStatus(worker.applicationContext, id, "canceled")
                worker.sendProgressBroadcast(id, "canceled", 0, 0, 0)
                (worker.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel(2001)
                return Result.failure(workDataOf("canceled" to true))
            }
            // Any other error, including a non-2xx HTTP code, deletes the partial file and returns
            // its message or "erro".
            runCatching { if (outFile.exists()) outFile.delete() }
            DownloadStore.updateStatus(worker.applicationContext, id, "failed")
            worker.sendProgressBroadcast(id, "failed", 0, 0, 0)
            return Result.failure(workDataOf("error" to (t.message ?: "erro")))
        }
    }
}
