/*
 * Shows one series' downloaded episodes, grouped by season into chips, with the chosen season's
 * episodes listed below. onResume refreshes DownloadStore, rebuilds seasonEpisodes and the chips,
 * and selects a season. selectSeason fills the adapter from seasonEpisodes plus per-season
 * metadata fetched through ContentRepository and kept in seasonMetaCache. While resumed, a
 * progress broadcast receiver and a main-thread polling loop both call selectSeason again; onPause
 * stops both. The companion functions carry out the share, save and delete actions fired from the
 * rows.
 */
package com.valnoria.iptvmax.downloads

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.valnoria.iptvmax.R
import app.tasks2.NotificationHelper
import app.data.ContentRepository
import app.view.MultiTypeHolder
import app.downloads.ui.ActionCallback
import app.downloads.ui.DownloadItem
import app.downloads.ui.DownloadStore
import app.downloads.ui.MediaListAdapter
import downloads.SearchTextWatcher
import kotlin.jvm.internal.Ref
import app.media.TokenManager
import app.runnables.DispatchTask
import java.io.File

class DownloadsSeriesDetailActivity : BaseActivity() {

  val TAG = "DownloadsDebug"

  /**
   * Stays -1 when the launching intent has no "tmdbId" extra; rebuildSeasons then keeps only
   * stored episodes whose tmdbId is also -1.
   */
  var tmdbId: Int = -1
  /**
   * Null until the first selection; the receiver and the polling loop read it to redraw the same
   * season.
   */
  var selectedSeason: Int? = null
  private lateinit var chipGroup: ChipGroup
  private lateinit var recycler: RecyclerView
  private var title: String? = null
  private var posterPath: String? = null

  // Ações do item: compartilhar, salvar na galeria ou excluir
  val adapter = MediaListAdapter { item: DownloadItem, action: Int ->
    when (action) {
      // Any action code other than 0, 1 or 2 falls through the when and does nothing.
      0 -> shareEpisode(this, item)
      1 -> saveToGallery(this, item)
      2 -> deleteEpisode(this, item)
    }
  }
  /**
   * Season number to that season's stored episodes, in ascending order; rebuildSeasons replaces
   * it, and selectSeason reads it without reloading the store.
   */
  var seasonEpisodes: Map<Int, List<DownloadItem>> = emptyMap()

  // cache de meta por temporada
  val seasonMetaCache = mutableMapOf<Int, Map<String, Any>?>()
  /**
   * A row already shown is redrawn in place for ordinary progress, but a paused, canceled or
   * failed status redraws the whole season. An id not shown still triggers a redraw if it belongs
   * to any season here or if the broadcast carries any status.
   */
  private val progressReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (intent == null || intent.action != "com.valnoria.cineeplay.DOWNLOAD_PROGRESS") return
      val id = intent.getStringExtra("id") ?: return
      val status = intent.getStringExtra("status")

      // Entries that are not DownloadItem never match, so idx stays -1 for them.
      val idx = adapter.items.indexOfFirst { (it as? DownloadItem)?.id == id }
      if (idx != -1) {
        if (status == "paused" || status == "canceled" || status == "failed") {
          selectSeason(selectedSeason ?: DEFAULT_SEASON)
        } else {
          adapter.notifyItemChanged(idx)
        }
        return
      }

      val isTracked = seasonEpisodes.values.any { list -> list.any { it.id == id } }
      if (isTracked || status != null) {
        selectSeason(selectedSeason ?: DEFAULT_SEASON)
      }
    }
  }

  /** Episode number → (name, still path) from a season's movie-database details, for the episode rows. */
  private fun episodeInfo(meta: Map<String, Any>?): Map<Int, Pair<String?, String?>> =
    (meta?.get("episodes") as? List<*>)?.mapNotNull { e ->
      val m = e as? Map<*, *> ?: return@mapNotNull null
      // Entries without a numeric episode_number are dropped, and when two share a number toMap
      // keeps the later one; {episode_number: 3, name: "Pilot"} yields 3 to ("Pilot", null).
      val number = (m["episode_number"] as? Number)?.toInt() ?: return@mapNotNull null
      number to Pair(m["name"] as? String, m["still_path"] as? String)
    }?.toMap() ?: emptyMap()

  private val handler = android.os.Handler(android.os.Looper.getMainLooper())
  /**
   * Each run reposts itself 800 ms later, so the loop lasts until onPause removes it; it redraws
   * only while some shown item is running or queued.
   */
  private val refreshRunnable = object : Runnable {

    override fun run() {
      val sel = selectedSeason
      if (sel != null && adapter.items.any { (it as? DownloadItem)?.status == "running" || (it as? DownloadItem)?.status == "queued" }) {
        selectSeason(sel)
      }

      handler.postDelayed(this, 800)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_downloads_series)

    // Without a "poster" extra posterPath is null, so posterUrl is null and Glide shows the
    // placeholder.
    tmdbId = intent.getIntExtra("tmdbId", -1)
    title = intent.getStringExtra("title")
    posterPath = intent.getStringExtra("poster")

    val imagePoster = findViewById<ImageView>(R.id.imagePoster)
    val tvTitle = findViewById<TextView>(R.id.tvTitle)
    chipGroup = findViewById(R.id.chipGroupSeasons)
    recycler = findViewById(R.id.recyclerEpisodes)

    recycler.layoutManager = LinearLayoutManager(this)
    recycler.adapter = adapter

    val posterUrl = posterPath?.let { "https://image.tmdb.org/t/p/w342$it" }
    Glide.with(imagePoster)
      .load(posterUrl)
      .placeholder(R.drawable.poster_placeholder)
      .into(imagePoster)

    tvTitle.text = title ?: "Série"
  }

  override fun onResume() {
    super.onResume()
    // Runs before renderSeasonChips, which reads the store through rebuildSeasons.
    DownloadStore.refresh(this)
    renderSeasonChips()

    val filter = IntentFilter("com.valnoria.cineeplay.DOWNLOAD_PROGRESS")
    // Android 13 introduced export flags for runtime-registered receivers, so that version and
    // later register through the helper.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      NotificationHelper.registerReceiverCompat(
        this,
        progressReceiver,
        filter
      )
    } else {
      @Suppress("DEPRECATION")
      registerReceiver(progressReceiver, filter)
    }

    // Clearing first keeps repeated resumes from starting a second polling chain.
    handler.removeCallbacks(refreshRunnable)
    handler.postDelayed(refreshRunnable, 1000)
  }

  override fun onPause() {
    super.onPause()
    try {
      // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
      // that error is swallowed.
      unregisterReceiver(progressReceiver)
    } catch (_: Throwable) {
    }

    // Drops any pending run, so no redraw happens while paused.
    handler.removeCallbacks(refreshRunnable)
  }

  fun rebuildSeasons() {
    val eps = DownloadStore.getAll(this)
      .filter { it.type == "episode" && it.tmdbId == tmdbId }

    // Episodes without a season fall under DEFAULT_SEASON; sorting orders the chips, so seasons
    // {2, null, 1} give keys 0, 1, 2.
    seasonEpisodes = eps.groupBy { it.season ?: DEFAULT_SEASON }
      .toSortedMap()
  }

  // Renderiza chips com base nas temporadas existentes
  fun renderSeasonChips() {
    rebuildSeasons()
    // Cleared first because every call re-adds a chip for each current season.
    chipGroup.removeAllViews()

    seasonEpisodes.keys.forEach { season ->
      val chip = LayoutInflater.from(this)
        .inflate(R.layout.chip_season, chipGroup, false) as Chip

      // Season 3 gives "T03", season 12 "T12", season 100 "T100".
      val label = "T" + season.toString().padStart(2, '0')

      chip.text = label
      chip.isCheckable = true
      // The tag lets the loop below match chips to the chosen season.
      chip.tag = season

      chip.setOnClickListener { selectSeason(season) }

      chipGroup.addView(chip)
    }

    if (chipGroup.childCount > 0) {
      (chipGroup.getChildAt(0) as? Chip)?.isChecked = true
    }

    // Keeps the previous season if it still has episodes, otherwise takes the lowest; with no
    // seasons it returns before selectSeason, leaving the list as it was.
    val season = selectedSeason?.takeIf { seasonEpisodes.containsKey(it) }
      ?: seasonEpisodes.keys.firstOrNull()
      ?: return

    for (i in 0 until chipGroup.childCount) {
      val chip = chipGroup.getChildAt(i) as? Chip ?: continue
      chip.isChecked = (chip.tag as? Int) == season
    }

    selectSeason(season)
  }

  // Seleciona uma temporada; usa a meta em cache ou a carrega antes de mostrar os episódios
  fun selectSeason(season: Int) {
    selectedSeason = season

    // Episodes without a number sort as 0, ahead of episode 1; this snapshot is what the metadata
    // callback later renders.
    val eps = seasonEpisodes[season].orEmpty().sortedBy { it.episode ?: 0 }

    val cached = seasonMetaCache[season]
    // A null entry counts as a miss, whether absent or a null result stored by an earlier fetch,
    // so such a lookup is repeated on the next selection.
    if (cached != null) {
      android.util.Log.d(
        TAG,
        "series selectSeason(): using cached meta for season=$season, items=${eps.size}"
      )
      adapter.items.clear()
      adapter.items.addAll(eps)
      adapter.secondaryData = episodeInfo(cached)
      adapter.notifyDataSetChanged()
      return
    }
    android.util.Log.d(
      TAG,
      "series selectSeason(): fetching meta for season=$season"
    )

    ContentRepository.getMediaInfo(
      tmdbId,
      season
    ) {
      // The result is cached even after the user has moved on; the check after it stops a late
      // reply from replacing another season's list.
      seasonMetaCache[season] = it
      if (selectedSeason != season) return@getMediaInfo
      android.util.Log.d(
        TAG,
        "series selectSeason(): meta loaded for season=$season keys=${it?.keys}"
      )

      android.util.Log.d(
        TAG,
        "series selectSeason(): rendering items=${eps.size} for season=$season"
      )
      adapter.items.clear()
      adapter.items.addAll(eps)
      adapter.secondaryData = episodeInfo(it)
      adapter.notifyDataSetChanged()
    }
  }

  /**
   * Also serves as the default for missing episode numbers.
   */
  companion object {
    const val DEFAULT_SEASON: Int = 0

    @JvmStatic
    fun saveToGallery(
      context: DownloadsSeriesDetailActivity,
      item: DownloadItem
    ) {
      // Each of the three checks shows the same toast and returns: no stored URI, a URI without a
      // path, or a missing file.
      val path =
        item.localUri ?: return Toast.makeText(
          context,
          "Arquivo não encontrado",
          Toast.LENGTH_SHORT
        ).show()

      val file = path.toUri().path?.let(::File)
        ?: return Toast.makeText(
          context,
          "Arquivo não encontrado",
          Toast.LENGTH_SHORT
        ).show()

      if (!file.exists())
        return Toast.makeText(
          context,
          "Arquivo não encontrado",
          Toast.LENGTH_SHORT
        ).show()

      val season = item.season ?: DEFAULT_SEASON
      // Season 1, episode 5 gives "S01E05"; a missing number becomes 00.
      val episode = item.episode ?: DEFAULT_SEASON
      val name = "S${
        season.toString().padStart(2, '0')
      }E${
        episode.toString().padStart(2, '0')
      }"

      val AlertDialog = Dialog(context)

      AlertDialog.setContentView(R.layout.save_progress)
      // The user cannot dismiss this progress dialog; it goes to DispatchTask on a new thread, and
      // showSaveResult dismisses a dialog it is given.
      AlertDialog.setCancelable(false)
      AlertDialog.show()

      Thread(DispatchTask(context, item, name, file, AlertDialog, 3)).start()
    }

    @JvmStatic
    fun deleteEpisode(
      context: DownloadsSeriesDetailActivity,
      item: DownloadItem
    ) {
      val path = item.localUri

      val f = try {
        path
          ?.toUri()
          ?.path
          ?.let(::File)
      } catch (_: Throwable) {
        null
      }

      // Removing the file is best effort: a bad URI or a failed delete is ignored, and the store
      // entry is deleted regardless.
      if (f?.exists() == true)
        runCatching { f.delete() }

      DownloadStore.delete(context, item.id)

      // renderSeasonChips rebuilds from the store, so a season whose last episode is gone loses
      // its chip and the selection falls back to the lowest remaining season.
      context.adapter.items.clear()
      context.adapter.notifyDataSetChanged()
      context.renderSeasonChips()

      Toast.makeText(
        context,
        "Episódio excluído",
        Toast.LENGTH_SHORT
      ).show()
    }

    @JvmStatic
    fun showSaveResult(
      dialog: Dialog,
      error1: Ref.ObjectRef<Throwable?>,
      context: DownloadsSeriesDetailActivity
    ) {

      // Exceptions from dismiss are ignored; a null error in the ref means the save succeeded.
      runCatching { dialog.dismiss() }

      val e = error1.element

      if (e == null) {
        Toast.makeText(context, "Salvo na galeria", Toast.LENGTH_SHORT).show()
      } else {
        Toast.makeText(context, "Falha ao salvar: ${e.message}", Toast.LENGTH_SHORT).show()
      }
    }

    @JvmStatic
    fun shareEpisode(
      context: DownloadsSeriesDetailActivity,
      item: DownloadItem
    ) {

      val f = item.localUri
        ?.toUri()
        ?.path
        ?.let(::File)

      // A local file is shared through a FileProvider URI with authority "<package>.fileprovider"
      // and read permission granted; on any exception the code falls through to the signed-URL
      // path.
      if (f?.exists() == true) {
        try {
          val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            f
          )

          val share = Intent(Intent.ACTION_SEND).apply {
            type = "video/mp4"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          }

          context.startActivity(Intent.createChooser(share, "Compartilhar episódio"))

          return
        } catch (_: Throwable) {
        }
      }

      // Without a tmdbId nothing happens and no message is shown; otherwise a signed URL is
      // requested for a path such as "/tv/42/1/5.mp4" while a loading dialog is shown.
      val tmdb = item.tmdbId ?: return
      val s = item.season ?: DEFAULT_SEASON
      val e = item.episode ?: DEFAULT_SEASON

      val BaseActivity = MultiTypeHolder(context, 23)

      BaseActivity.showDialog("Carregando...")

      TokenManager.getInstance(context)
        .getSignedDownloadUrl(
          "/tv/$tmdb/$s/$e.mp4",
          ActionCallback(2, context, BaseActivity),
          SearchTextWatcher(1, BaseActivity, context)
        )
    }
  }
}
