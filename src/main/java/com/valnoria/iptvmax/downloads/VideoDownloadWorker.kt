/*
 * Runs one video download as a WorkManager coroutine worker, handing the actual work to
 * DownloadWorkerCoroutine on the IO dispatcher. The worker provides helpers for that code: title
 * and file-name builders, the downloads channel, the foreground notification and updateProgress.
 * Each progress update is saved to DownloadStore, broadcast to this app only, and shown under the
 * same notification id as the foreground notification, so it replaces it. updateProgress reads
 * currentDisplayTitle, which stays "Baixando" until assigned.
 */
package com.valnoria.iptvmax.downloads

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.tasks2.NotificationHelper
import app.downloads.ui.DownloadStore
import app.downloads.ui.DownloadWorkerCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class VideoDownloadWorker(
  appContext: Context,
  params: WorkerParameters
) : CoroutineWorker(
  appContext,
  params
) {

  @JvmField
  var currentDisplayTitle: String = "Baixando"

  /**
   * Built on first access and reused; createClient instead returns a new client on every call.
   */
  val client by lazy { OkHttpClient() }

  /**
   * The result is whatever DownloadWorkerCoroutine.run returns; withContext moves it onto the IO
   * dispatcher instead of CoroutineWorker's default.
   */
  override suspend fun doWork(): ListenableWorker.Result =
    withContext(Dispatchers.IO) { DownloadWorkerCoroutine(this@VideoDownloadWorker).run() }

  companion object {
    fun createClient(): OkHttpClient = OkHttpClient()
    const val KEY_ID = "id"
    const val KEY_URL = "url"
    const val KEY_TYPE = "type"
    const val KEY_TITLE = "title"

    const val KEY_SEASON = "season"

    const val KEY_EPISODE = "episode"

    const val KEY_TMDB = "tmdbId"

    const val KEY_POSTER = "posterPath"
    /**
     * Shared by the foreground notification and every progress update, so each update replaces the
     * previous one.
     */
    private const val NOTIFICATION_ID = 2001
    private const val CHANNEL_ID = "downloads"
  }

  /**
   * Binary units with precision falling as units grow: 1023 gives "1023 B", 5242880 gives "5.0
   * MB", 1610612736 gives "1.50 GB". format uses the default locale, so the decimal separator may
   * be a comma.
   */
  private fun formatBytes(bytes: Long): String {
    val kb = 1024.0
    val mb = kb * kb
    val gb = kb * mb
    val b = bytes.toDouble()

    return when {
      b >= gb -> "%.2f GB".format(b / gb)
      b >= mb -> "%.1f MB".format(b / mb)
      b >= kb -> "%.0f KB".format(b / kb)
      else -> "$bytes B"
    }
  }

  fun buildDisplayTitle(
    type: String?,
    title: String?,
    season: Int?,
    episode: Int?
  ): String {
    // Season 2, episode 7, title "Pilot" gives "S02E07 • Pilot"; missing numbers become 00, and a
    // missing title becomes "Episódio", or "Filme" for other types.
    return if (type == "episode") {
      val s = (season ?: 0).toString().padStart(2, '0')
      val e = (episode ?: 0).toString().padStart(2, '0')

      val code = "S${s}E${e}"
      "$code • ${title ?: "Episódio"}"
    } else {
      title ?: "Filme"
    }
  }

  fun buildFileName(
    type: String,
    tmdbId: Int?,
    season: Int?,
    episode: Int?,
    title: String?,
    posterPath: String?
  ): String {
    val safeTitle = title ?: type
    // Each run of characters other than letters, digits, dot, underscore and hyphen becomes one
    // underscore: "Dark Matter!", season 1, episode 3 gives "Dark_Matter_.S01.E03.mp4".
    val safe = safeTitle.replace(Regex("[^a-zA-Z0-9._-]+"), "_")

    return if (type == "episode") {
      val s = (season ?: 0).toString().padStart(2, '0')
      val e = (episode ?: 0).toString().padStart(2, '0')
      "$safe.S${s}.E${e}.mp4"
    } else {
      "$safe.mp4"
    }
  }

  fun ensureChannel() {
    // Notification channels exist only from Android 8.0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val mgr = applicationContext
        .getSystemService(Context.NOTIFICATION_SERVICE)
        as NotificationManager
      mgr.createNotificationChannel(NotificationHelper.createDownloadsChannel())
    }
  }

  private fun buildDownloadsPendingIntent(): PendingIntent {
    val intent = Intent(applicationContext, DownloadsActivity::class.java)
      .addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK or
          Intent.FLAG_ACTIVITY_CLEAR_TOP
      )

    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification;
    // Android 12 requires a mutability flag.
    return PendingIntent.getActivity(
      applicationContext,
      0,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or
        PendingIntent.FLAG_IMMUTABLE
    )
  }

  fun createForegroundInfo(title: String): ForegroundInfo {
    val builder = NotificationCompat.Builder(
      applicationContext,
      CHANNEL_ID
    )

    builder.setSmallIcon(android.R.drawable.stat_sys_download)

    builder.setContentTitle(title)
    builder.setContentText("Iniciando...")
    builder.setOngoing(true)
    builder.setOnlyAlertOnce(true)
    // Indeterminate until updateProgress supplies a percentage.
    builder.setProgress(100, 0, true)
    builder.setContentIntent(buildDownloadsPendingIntent())

    val notification = builder.build()

    // From Android 10 the data-sync foreground type is passed; earlier versions take 0.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ForegroundInfo(
        NOTIFICATION_ID,
        notification,
        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
      )
    } else {
      ForegroundInfo(
        NOTIFICATION_ID,
        notification,
        0
      )
    }
  }

  fun updateProgress(
    id: String,
    percent: Int,
    downloaded: Long,
    total: Long
  ) {
    // The store is written before the broadcast goes out, and the notification is redrawn last.
    DownloadStore.saveProgress(
      applicationContext,
      id,
      "running",
      percent,
      downloaded,
      total
    )

    sendProgressBroadcast(
      id = id,
      status = "running",
      progress = percent,
      downloaded = downloaded,
      total = total
    )

    // 50% of a 1 GB file reads "50% • 512.0 MB / 1.00 GB"; with total 0 or less only the
    // downloaded size shows and the bar turns indeterminate.
    val sizePart = if (total > 0L) {
      "$percent% • ${formatBytes(downloaded)} / ${formatBytes(total)}"
    } else {
      "$percent% • ${formatBytes(downloaded)}"
    }

    val text = "$currentDisplayTitle • $sizePart"

    val builder = NotificationCompat.Builder(
      applicationContext,
      CHANNEL_ID
    )

    builder.setSmallIcon(android.R.drawable.stat_sys_download)

    builder.setContentTitle(currentDisplayTitle)
    builder.setContentText(text)
    builder.setOngoing(true)
    builder.setProgress(100, percent.coerceIn(0, 100), total <= 0L)
    builder.setContentIntent(buildDownloadsPendingIntent())

    val notification = builder.build()

    val nm = applicationContext
      .getSystemService(Context.NOTIFICATION_SERVICE)
      as NotificationManager

    nm.notify(NOTIFICATION_ID, notification)
  }

  fun sendProgressBroadcast(
    id: String,
    status: String,
    progress: Int,
    downloaded: Long,
    total: Long
  ) {
    val intent = Intent("com.valnoria.cineeplay.DOWNLOAD_PROGRESS").apply {
      putExtra(
        "id",
        id
      )

      putExtra(
        "status",
        status
      )

      putExtra(
        "progress",
        progress
      )

      putExtra(
        "downloaded",
        downloaded
      )

      putExtra(
        "total",
        total
      )

      // Setting the package delivers the broadcast only within this app, where the detail screen's
      // receiver listens for this action.
      `package` = applicationContext.packageName
    }

    // A failure to send is only logged and never thrown into the download.
    runCatching {
      Log.d(
        "DownloadsDebug",
        "worker broadcast: id=$id status=$status progress=$progress bytes=$downloaded/$total"
      )

      applicationContext.sendBroadcast(intent)
    }.onFailure {
      Log.w(
        "DownloadsDebug",
        "worker broadcast failed: ${it.message}"
      )
    }
  }
}
