/*
 * Shows the downloads stored in DownloadStore as a list of movie rows and series rows, with filter
 * and sort chips, a storage usage panel, and play, delete, save-to-gallery and share actions on
 * each item. onResume sets up the store, deletes stale files, refreshes, registers the progress
 * receiver and starts a one-second refresh loop; onPause removes both the receiver and the loop.
 * Progress broadcasts are written into DownloadStore and then call refresh2. refresh2 reloads the
 * store, marks stalled downloads as failed, groups episodes into series rows, sorts them, and
 * replaces adapter.items. Poster lookups finish later and patch those rows on the UI thread.
 */
package com.valnoria.iptvmax.downloads

import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.data.ContentRepository
import databinding.ActivityReportsBinding
import app.media.TokenManager
import app.tasks2.NotificationHelper
import app.downloads.ui.DownloadItem
import app.downloads.ui.DownloadStore
import app.downloads.ui.EpisodeFilter
import app.downloads.ui.ListRow
import app.downloads.ui.MediaListAdapter
import app.downloads.ui.MovieItem
import app.downloads.ui.SeriesItem
import app.view.MultiTypeHolder
import com.valnoria.iptvmax.PlayerExoActivity as PlayerActivity2
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.iptvmax.R
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Downloads:
 * - Lista filmes e séries (episódios agrupados por série).
 * - Filtros por tipo e ordenação.
 * - Painel de armazenamento.
 */
class DownloadsActivity : BaseActivity() {

    /**
     * Inflated in onCreate, which the lifecycle runs before onResume, so refresh2 and
     * updateStorageUsage can use it.
     */
    private lateinit var binding: ActivityReportsBinding
    private lateinit var recycler: RecyclerView

    val logTag = "DownloadsDebug"

    /**
     * Built when the activity is constructed, and both lambdas capture it. onPlay opens the player
     * only when localUri is non-blank. onAction picks a handler by action string and ignores any
     * string it does not know.
     */
    val adapter = MediaListAdapter(
        onPlay = { item ->
            val local = item.localUri
            val uri = if (!local.isNullOrBlank()) Uri.parse(local) else null
            if (uri != null) {
                startActivity(
                    Intent(this, PlayerActivity2::class.java).apply {
                        putExtra(PlayerActivity2.EXTRA_ROOM_URI,     uri.toString())
                        putExtra(PlayerActivity2.EXTRA_MEDIA_MODEL,  item.title)
                        // Episodes pass their series title under this extra and movies pass null.
                        putExtra(PlayerActivity2.EXTRA_DRM_MODEL,    if (item.type == "episode") item.seriesTitle else null)
                    }
                )
            } else {
                Toast.makeText(this, "Arquivo sem caminho local", Toast.LENGTH_SHORT).show()
            }
        },
        onAction = { item, action ->
            when (action) {
                "delete" -> deleteMovie(item)
                "gallery" -> saveToGallery(item)
                "share" -> shareMovie(item)
            }
        }
    )


    /**
     * Each broadcast is written into DownloadStore and triggers a full refresh2. Missing extras
     * become -1 for the numbers and "running" for the status. A broadcast without an id is
     * ignored.
     */
    private val progressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: Intent?) {
            val id = intent?.getStringExtra("id").orEmpty()
            val progress = intent?.getIntExtra("progress", -1) ?: -1
            val current = intent?.getLongExtra("downloaded", -1L) ?: -1L
            val total = intent?.getLongExtra("total", -1L) ?: -1L
            val status = intent?.getStringExtra("status") ?: "running"

            if (id.isNotEmpty()) {
                DownloadStore.update(
                    this@DownloadsActivity,
                    id = id,
                    status = status,
                    progress = progress,
                    currentBytes = current,
                    totalBytes = total
                )
                refresh2()
            }
        }
    }

    // Estado UI
    private enum class Filter { ALL, MOVIES, SERIES }
    /**
     * Filter and sort state is kept only in fields, so a recreated activity starts again at ALL
     * and NEWEST.
     */
    private enum class Sort { NEWEST, OLDEST }
    private var filter = Filter.ALL
    private var sortOrder = Sort.NEWEST

    // Refresh periódico
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms on the main looper until onPause removes it. Progress therefore
     * shows even between broadcasts.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            refresh2()
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReportsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        recycler = findViewById(R.id.content_list)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        binding.backButton.setOnClickListener { finish() }

        // Filter chips change only the filter and sort chips change only the order, so one choice
        // of each is kept at the same time.
        binding.chipOne.setOnClickListener   { filter = Filter.ALL;      refresh2() }
        binding.chipTwo.setOnClickListener   { filter = Filter.MOVIES;   refresh2() }
        binding.chipThree.setOnClickListener { filter = Filter.SERIES;   refresh2() }
        binding.chipFour.setOnClickListener  { sortOrder = Sort.OLDEST;  refresh2() }
        binding.chipFive.setOnClickListener  { sortOrder = Sort.NEWEST;  refresh2() }
    }

    override fun onResume() {
        super.onResume()
        // Runs before cleanupStaleFiles and refresh2, which both load from the store.
        DownloadStore.init(this)
        // Wrapped so that a file-system error during cleanup cannot stop the resume.
        runCatching { cleanupStaleFiles() }
        refresh2()

        // Only broadcasts carrying this exact action reach progressReceiver, so it must match the
        // action the sender uses.
        val filterB = IntentFilter("com.valnoria.cineeplay.DOWNLOAD_PROGRESS")
        // From Android 13 the receiver is registered through
        // NotificationHelper.registerReceiverCompat; older versions call registerReceiver
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationHelper.registerReceiverCompat(this, progressReceiver, filterB)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(progressReceiver, filterB)
        }

        // Removing first keeps repeated onResume calls from stacking two refresh loops.
        handler.removeCallbacks(progressRunnable)
        handler.postDelayed(progressRunnable, 1000)

        runCatching { updateStorageUsage() }
    }

    override fun onPause() {
        super.onPause()
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // runCatching absorbs that.
        runCatching { unregisterReceiver(progressReceiver) }
        handler.removeCallbacks(progressRunnable)
    }

    // === Limpeza de arquivos antigos ===
    private fun cleanupStaleFiles() {
        // Does two passes and never removes records. The first pass deletes files of canceled or
        // failed records. The second deletes unreferenced files in the downloads folder.
        val downloads = DownloadStore.load(this)

        val successUris = downloads
            .filter { it.status == "success" }
            .mapNotNull { it.localUri?.takeIf { s -> s.isNotBlank() } }

        val successFiles = successUris.mapNotNull { u -> Uri.parse(u).path?.let { File(it) } }
        val successNames = successFiles
            .map { it.name.lowercase(Locale.ROOT) }
            .toSet()

        // 15 × 60 × 1000 = 900,000 ms, which is fifteen minutes ago.
        val cancelCutoff = System.currentTimeMillis() - 15 * 60 * 1000L

        downloads.filter { it.status == "canceled" || it.status == "failed" }.forEach { d ->
            val u = d.localUri ?: return@forEach
            val path = Uri.parse(u).path ?: return@forEach
            if (path.isBlank()) return@forEach
            val f = File(path)
            val nameLower = f.name.lowercase(Locale.ROOT)
            // Names are compared in lower case. If a failed record points to movie.mp4 and a
            // successful one to Movie.MP4, the file is kept because a finished download still uses
            // it.
            if (nameLower !in successNames && f.lastModified() < cancelCutoff) {
                runCatching {
                    if (f.exists()) f.delete()
                }
            }
        }

        // Only files directly inside the external "downloads" folder are checked in this pass.
        val baseDir: File? = getExternalFilesDir(null)?.let { File(it, "downloads") }
        if (baseDir != null && baseDir.exists()) {
            val usedNames = downloads
                .mapNotNull { it.localUri?.let { Uri.parse(it).path } }
                .map { File(it).name.lowercase(Locale.ROOT) }
                .toSet()

            // 60 × 60 × 1000 = 3,600,000 ms, so an orphan must be untouched for more than an hour.
            val orphanCutoff = System.currentTimeMillis() - 60 * 60 * 1000L
            // listFiles returns null when the folder cannot be read, and then nothing is deleted.
            // Subfolders are skipped by the isFile check.
            baseDir.listFiles()?.forEach { f ->
                if (f.isFile) {
                    val nameLower = f.name.lowercase(Locale.ROOT)
                    if (nameLower !in usedNames && f.lastModified() < orphanCutoff) {
                        runCatching { f.delete() }
                    }
                }
            }
        }
    }

    // === Atualiza a lista (ordenação estável) ===
    fun reload() = refresh2()

    /**
     * Rebuilds every row from the store. It is called by the chips, the receiver, the one-second
     * loop and deleteMovie, so it must stay cheap and must not depend on the earlier contents of
     * adapter.items.
     */
    fun refresh2() {
        val downloads = DownloadStore.load(this)

        // Ajuste automático de downloads travados
        val now = System.currentTimeMillis()
        // 120,000 ms. A "running" record whose updatedAt is 150 s old is set to "failed". Because
        // the loop runs every second, the change shows about a second after the two-minute mark.
        val stuckThresholdMs = 2 * 60 * 1000L
        downloads.filter { it.status == "running" && now - it.updatedAt > stuckThresholdMs }
            .forEach {
                DownloadStore.update(
                    context     = this,
                    id          = it.id,
                    status      = "failed"
                )
            }

        // Recarrega após o ajuste
        val current = DownloadStore.load(this)

        // --- FILMES ---
        val movies = current.filter { it.type == "movie" }
        Log.d(logTag, "refresh(): movies=${movies.size}")

        // Busca o pôster dos filmes que ainda não têm
        movies.forEach { movie ->
            if (!movie.posterPath.isNullOrBlank()) return@forEach
            // Movies with no tmdbId keep an empty poster. Every refresh2, including the one-second
            // loop, starts another fetch for each movie whose poster is still blank.
            val tmdbId = movie.tmdbId ?: return@forEach
            // The callback changes the DownloadItem that the MovieItem row wraps, so a redraw is
            // enough to show the poster.
            ContentRepository.fetch(tmdbId, { result ->
                movie.posterPath = result.getPoster().orEmpty()
                runOnUiThread { adapter.notifyDataSetChanged() }
            }, "movie")
        }

        // --- EPISÓDIOS ---
        val episodes = current.filter { it.type == "episode" && it.tmdbId != null }
        // The !! cannot fail, because the filter above kept only episodes with a tmdbId. Episodes
        // without one get no row at all.
        val grouped = episodes.groupBy { it.tmdbId!! }
        val episodeItems: List<EpisodeFilter> = grouped.map { (tmdbId, eps) ->
            val title = eps.firstNotNullOfOrNull { it.seriesTitle } ?: "Série"
            val poster = eps.firstNotNullOfOrNull { it.posterPath }
            if (poster.isNullOrBlank()) {
                ContentRepository.fetch(tmdbId, { result ->
                    val fetched = result.getPoster().orEmpty()
                    eps.forEach { it.posterPath = fetched }
                    runOnUiThread {
                        // The series row reads its own posterPath, so it is rebuilt with the poster.
                        val idx = adapter.items.indexOfFirst { it is SeriesItem && it.series.tmdbId == tmdbId }
                        if (idx >= 0) {
                            val s = (adapter.items[idx] as SeriesItem).series
                            adapter.items[idx] = SeriesItem(
                                EpisodeFilter(
                                    tmdbId = s.tmdbId,
                                    seriesTitle = title,
                                    posterPath = fetched,
                                    episodes = eps,
                                    latestUpdated = s.latestUpdated
                                )
                            )
                        }
                        adapter.notifyDataSetChanged()
                    }
                }, "tv")
            }
            // groupBy never returns an empty group, so the 0L fallback below is only there for the
            // nullable type.
            val latest = eps.maxOfOrNull { it.updatedAt }
            EpisodeFilter(
                tmdbId = tmdbId,
                seriesTitle = title,
                posterPath = poster,
                episodes = eps,
                latestUpdated = latest ?: 0L
            )
        }

        // Under ALL, movies come before series rows before sorting.
        val allItems: List<ListRow> = when (filter) {
            Filter.ALL -> {
                val list = ArrayList<ListRow>()
                list.addAll(movies.map { MovieItem(it) })
                list.addAll(episodeItems.map { SeriesItem(it) })
                list
            }
            Filter.MOVIES -> movies.map { MovieItem(it) }
            Filter.SERIES -> episodeItems.map { SeriesItem(it) }
        }

        // sortedBy and sortedByDescending are stable. Rows with the same getOrder value keep the
        // movies-before-series order and the store's order.
        val sorted = when (sortOrder) {
            Sort.NEWEST -> allItems.sortedByDescending { it.getOrder() }
            Sort.OLDEST -> allItems.sortedBy { it.getOrder() }
        }

        sorted.forEach { row ->
            when (row) {
                is MovieItem -> Log.d(logTag, "row: MOVIE id=${row.item.id} updated=${row.item.updatedAt}")
                is SeriesItem -> Log.d(logTag, "row: SERIES tmdb=${row.series.tmdbId} latestUpdated=${row.series.latestUpdated}")
            }
        }

        Log.d(logTag, "submit(): rows=${sorted.size}")
        // The list the adapter holds is cleared and refilled in place, not swapped for a new one.
        // The poster callbacks search this list.
        adapter.items.clear()
        adapter.items.addAll(sorted)
        adapter.notifyDataSetChanged()

        runCatching { updateStorageUsage() }
    }

    // === Painel de storage ===
    private fun updateStorageUsage() {
        // Diretório base (onde os arquivos estão); se não houver caminho, usa filesDir
        val anyPath = DownloadStore.load(this).firstNotNullOfOrNull { it.localUri?.let { u -> Uri.parse(u).path } }
        // The folder of the first record that has a path, or filesDir if none has one. StatFs then
        // measures the file system that holds it.
        val baseDir = if (anyPath != null) File(anyPath).parentFile ?: File(anyPath) else filesDir

        // Soma apenas os arquivos referenciados no DownloadStore
        val used = DownloadStore.load(this)
            .mapNotNull { it.localUri }
            .mapNotNull { uri -> Uri.parse(uri).path?.takeIf { it.isNotBlank() } }
            .sumOf { path -> runCatching { File(path).takeIf { it.exists() }?.length() ?: 0L }.getOrDefault(0L) }
            .coerceAtLeast(0L)

        // Tenta usar StatFs primeiro
        val (totalFs, availableFs) = kotlin.runCatching {
            // StatFs throws on a path it cannot stat; getOrElse then falls back to File.totalSpace
            // and File.usableSpace.
            val stat = StatFs(baseDir.absolutePath)
            stat.totalBytes to stat.availableBytes
        }.getOrElse {
            // Fallback legado: APIs de espaço do File (best-effort)
            val total = baseDir.totalSpace.takeIf { it > 0 } ?: 0L
            val free  = baseDir.usableSpace.takeIf { it >= 0 } ?: 0L
            total to free
        }

        // If the total is unknown (0), used plus available serves as the total, so the percentage
        // can still be computed.
        val total = if (totalFs > 0) totalFs else (used + availableFs)
        val available = availableFs.coerceAtLeast(0L)
        // With 2 GiB used of 64 GiB, 2/64 × 100 = 3.125, which rounds to 3. The result is clamped
        // to 0–100.
        val pct = if (total > 0) (used.toDouble() / total * 100).roundToInt().coerceIn(0, 100) else 0

        binding.progressBar.max = 100
        binding.progressBar.progress = pct
        binding.usedText.text = "Usado pelo app: ${formatBytes(used)}"
        binding.availableText.text = "Disponível: ${formatBytes(available)}"
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit reaches TB. 500 gives "500 B",
     * 1536 gives "1.5 KB", and 5,368,709,120 gives "5.0 GB". The default locale sets the decimal
     * mark, so "1,5 KB" is possible. Negative input shows as 0 B.
     */
    private fun formatBytes(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        if (value < 0) value = 0.0
        var idx = 0
        while (value >= 1024 && idx < units.lastIndex) { value /= 1024; idx++ }
        return if (idx == 0) String.format(Locale.getDefault(), "%.0f %s", value, units[idx])
        else String.format(Locale.getDefault(), "%.1f %s", value, units[idx])
    }

    // ===== Ações =====

    private fun deleteMovie(item: DownloadItem) {
        // Errors while deleting the file are swallowed, and the record below is removed either
        // way.
        runCatching {
            val u = item.localUri
            if (u != null) {
                // A URI without a path becomes File(""), which does not exist, so nothing is
                // deleted.
                val file = File(Uri.parse(u).path ?: "")
                if (file.exists()) file.delete()
            }
        }
        DownloadStore.delete(this, item.id)
        Toast.makeText(this, "Filme excluído", Toast.LENGTH_SHORT).show()
        refresh2()
    }

    /**
     * Returns early if the local file is missing. Otherwise it shows a dialog the user cannot
     * dismiss and copies the file into MediaStore videos on a background thread. The MIME type is
     * always video/mp4, whatever the file is.
     */
    private fun saveToGallery(item: DownloadItem) {
        val uriStr = item.localUri
        val internalPath = uriStr?.let { Uri.parse(it).path }
        val file = internalPath?.let { File(it) }
        if (file?.exists() != true) {
            Toast.makeText(this, "Arquivo não encontrado", Toast.LENGTH_SHORT).show()
            return
        }

        val dialog = Dialog(this).apply {
            setContentView(R.layout.dialog_progress)
            setCancelable(false)
            show()
        }

        Thread {
            var error: Throwable? = null
            try {
                val values = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                }
                // A null insert result is turned into an exception so that it reaches the failure
                // toast.
                val insertedUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                    ?: throw IllegalStateException("Falha ao inserir na galeria")
                contentResolver.openOutputStream(insertedUri)?.use { output ->
                    file.inputStream().use { input -> input.copyTo(output) }
                }
            } catch (t: Throwable) {
                error = t
            }
            // The dialog and toasts must be handled on the main thread, so the result is posted
            // back there.
            runOnUiThread {
                runCatching { dialog.dismiss() }
                if (error == null) {
                    Toast.makeText(this, "Salvo na galeria", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Falha ao salvar: ${error?.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Shares the local file through FileProvider when it can. If there is no path, the file is
     * missing, or any step throws (getUriForFile throws for files outside the configured paths),
     * sent stays false and a signed remote URL is shared.
     */
    private fun shareMovie(item: DownloadItem) {
        val uriStr = item.localUri
        val internalPath = uriStr?.let { Uri.parse(it).path }
        var sent = false

        if (internalPath != null) {
            val file = File(internalPath)
            if (file.exists()) {
                runCatching {
                    // The authority must match the FileProvider declared in the manifest under
                    // "$packageName.fileprovider".
                    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "video/mp4"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startActivity(Intent.createChooser(intent, "Compartilhar vídeo"))
                    sent = true
                }
            }
        }
        if (sent) return

        // Sem arquivo local: pede uma URL remota para compartilhar
        val holder = MultiTypeHolder(this, 23)
        holder.showDialog("Carregando...")
        val repo = TokenManager.getInstance(this)

        val endpoint = "/movie/${item.tmdbId}.mp4"

        // On success the signed URL is shared as plain text; on failure a toast is shown. Both
        // callbacks close the loading dialog first.
        repo.getSignedDownloadUrl(
            endpoint,
            { signedUrl ->
                holder.dismissLoadingDialog()
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, signedUrl)
                }
                startActivity(Intent.createChooser(intent, "Compartilhar vídeo"))
            },
            {
                holder.dismissLoadingDialog()
                Log.w("Downloads", "DRM encryptShare: failed")
                Toast.makeText(this, "Falha ao obter URL", Toast.LENGTH_SHORT).show()
            }
        )
    }

    companion object {
        /**
         * Result of a save to the gallery run in the background (DeferredTask 7 → ActivityTask
         * 27): closes the progress dialog and reports the outcome held in the ref.
         */
        @JvmStatic
        fun handleDialogResult(dialog: Dialog, result: kotlin.jvm.internal.Ref.ObjectRef<*>, activity: DownloadsActivity) {
            // Gives the same outcome as the callback in saveToGallery. The ref's element must be a
            // Throwable or null; any other value makes the cast fail.
            runCatching { dialog.dismiss() }
            val error = result.element as Throwable?
            if (error == null) {
                Toast.makeText(activity, "Salvo na galeria", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, "Falha ao salvar: ${error.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
