/*
 * Plays one video with Media3 ExoPlayer and keeps its viewing state. onCreate closes other player
 * screens, registers itself in the companion's weak references, and builds the player with an HTTP
 * source that follows redirects. It then wires the controls, either asks about resuming or starts
 * playing, and schedules the next-episode and progress tickers. Resume positions live in the
 * player_progress preferences under a key without the URL query, and they are also pushed into the
 * continue-watching repository. A next episode is found by rewriting the /season/episode.mp4 part
 * of the URL, signing it and probing it, falling back to the first episodes of the next season.
 * onDestroy clears every handler and releases the player.
 */
package com.valnoria.iptvmax

import android.app.AlertDialog
import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.mediarouter.app.MediaRouteButton
import app.callbacks2.ActionClickListener
import app.callbacks2.ActivitySuccessForwarder
import app.callbacks2.CallbackDispatcher
import app.callbacks2.CastConnectTask
import app.callbacks2.CastHelper
import app.callbacks2.ClickDispatcher
import app.callbacks2.FilterOption
import app.callbacks2.LongPressListener
import app.callbacks2.NextEpisodeCheck
import app.callbacks2.PlayPauseListener
import app.callbacks2.PlaybackStatusCallback
import app.callbacks2.PlayerControlClickListener
import app.callbacks2.PlayerDialogClickListener
import app.callbacks2.PlayerStatusCallback
import app.callbacks2.PlayerSyncDialogListener
import app.callbacks2.PlayerTicker
import app.callbacks2.PlayerUiCallback
import app.callbacks2.ResumeClickListener
import app.callbacks2.SubtitleDownloadTask
import app.callbacks2.SubtitleTrackListener
import app.callbacks2.TaskFailureListener
import app.callbacks2.TimeRangeFormatter
import app.callbacks2.WatchRequestTask
import app.callbacks2.WatchTickerAction
import app.media.CatalogItem
import app.media.ContinueWatchingRepository
import app.media.SubtitleSearchTask
import app.media.TokenManager
import app.receiver.DispatchRunnable
import app.tasks2.ActivityTask
import app.ui.ClickHandler
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Video player for movies, episodes and downloaded files (extras videoUrl, content_type, tmdbId,
 * title|seriesTitle, posterPath, season, episode, baseViewingLink): resume point, ±10 s, speed,
 * resize, subtitles (tracks, OpenSubtitles download, sync offset), next episode, continue-watching
 * saves, the referral watch ticker, picture-in-picture and cast.
 */
class PlayerExoActivity : AppCompatActivity() {

    @JvmField val logTag = "PlayerExoActivityLog"
    /**
     * Another name for logTag.
     */
    @JvmField val tag = logTag
    /**
     * Preferences file that holds resume positions, the subtitle offset and the subtitles switch.
     */
    @JvmField val progressPrefsName = "player_progress"
    @JvmField val watchSummaryUrl = "https://api.example/getWatchSummary"
    @JvmField val recordWatchUrl = "https://api.example/recordWatch"

    /**
     * Null before buildPlayer and after onDestroy; most methods here return early when it is null.
     */
    @JvmField var player: ExoPlayer? = null
    lateinit var playerView: PlayerView
    @JvmField var videoUrl: String? = null
    /**
     * Defaults to "movie". Only "episode" turns on next-episode lookup and the season/episode
     * title.
     */
    var contentType: String = "movie"

    // Resume choice
    @JvmField var resumeAnswered = false
    /**
     * Set by continuePlayback whether or not the resume dialog was shown.
     */
    @JvmField var resumeHandled = false
    @JvmField var progressChoiceMade = false

    // Next episode
    @JvmField var cachedNextUrl: String? = null
    /**
     * Filled by the ticker's lookup. tryEnqueueNextEpisode uses the cached values only when
     * nextReady is set; otherwise it looks the episode up again.
     */
    @JvmField var cachedSeason = 0
    @JvmField var cachedEpisode = 0
    @JvmField var nextReady = false
    /**
     * Set when the lookup starts, so the 2-second ticker triggers at most one lookup per screen.
     */
    var nextLookupStarted = false
    lateinit var nextButton: Button

    // Handlers and tickers
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * mainHandler runs the next-episode ticker, periodicHandler runs the progress ticker, and
     * watchHandler is the one emptied for the watch ticker. All three use the main looper, the
     * thread the player is driven from.
     */
    @JvmField val periodicHandler = Handler(Looper.getMainLooper())
    @JvmField val watchHandler = Handler(Looper.getMainLooper())
    @JvmField val watchTicker: Runnable = PlayerTicker(this, 2)
    val nextTicker = PlayerTicker(this, 0)
    val progressTicker = PlayerTicker(this, 1)
    /**
     * Stops startWatchTicker from starting a second ticker; cleared in onDestroy.
     */
    @JvmField var tickerRunning = false

    // Referral watch tracking
    @JvmField var watchMinutesAccum = 0.0
    @JvmField var watchBaseline = 0.0
    @JvmField var watchCapped = false
    @JvmField var watchCapEnabled = false
    @JvmField var referralChecked = false
    @JvmField var referralEligible = false
    @JvmField var hasReferral = false

    // Subtitles
    @JvmField var subtitleFile: File? = null
    @JvmField var syncOffsetMs = 0L
    /**
     * Another name for syncOffsetMs, so both names read and write the same value.
     */
    var subtitleOffsetMs: Long
        get() = syncOffsetMs
        set(value) { syncOffsetMs = value }

    var castSessionListener: SessionManagerListener<CastSession>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only one player screen at a time: a live channel player still open is closed.
        try {
            // Each finish is posted to that activity's UI thread and every error is swallowed, so
            // a screen being torn down cannot stop this one from opening.
            val channel = PlayerChannelActivity.currentInstance?.get()
            if (channel != null && !channel.isFinishing && !channel.isDestroyed) {
                channel.runOnUiThread { try { channel.finish() } catch (_: Throwable) {} }
            }
            // A previous player that is this same instance, finishing or destroyed is left alone.
            val prev = activityRef?.get()
            if (prev != null && prev !== this && !prev.isFinishing && !prev.isDestroyed) {
                prev.runOnUiThread { try { prev.finish() } catch (_: Throwable) {} }
            }
        } catch (_: Throwable) {}
        // Both references share one WeakReference. onDestroy clears them only while they still
        // point here, so an older screen's destroy cannot erase a newer one's entry.
        activityRef = WeakReference(this)
        instanceRef = activityRef

        videoUrl = intent.getStringExtra("videoUrl")
        // This return comes before setContentView, which is why onDestroy checks whether
        // playerView was initialized.
        if (videoUrl.isNullOrBlank()) {
            Log.e(logTag, "onCreate: videoUrl ausente; fechando player")
            Toast.makeText(this, "Vídeo indisponível.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        contentType = intent.getStringExtra("content_type") ?: "movie"

        // Landscape either way round, following the sensor.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_player_exo)
        playerView = findViewById(R.id.player_view)
        playerView.useController = true
        playerView.controllerAutoShow = true
        playerView.controllerShowTimeoutMs = 3000
        // The buffering spinner shows only while playback is requested, not while paused.
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        playerView.keepScreenOn = true

        findViewById<TextView>(R.id.player_title).text = displayTitle()

        val exo = buildPlayer()
        player = exo
        bindPlayer(exo)
        // The first item has no subtitle file; loadSubtitles later swaps in an item that carries
        // one.
        exo.setMediaItem(mediaItemFor(videoUrl!!, null))
        exo.prepare()
        exo.addListener(SubtitleTrackListener(this))

        // Transport controls
        val playPause = findViewById<ImageButton>(R.id.btn_play_pause)
        exo.addListener(PlayPauseListener(playPause, this, 2))
        playPause.setOnClickListener(PlayerControlClickListener(this, 5))
        findViewById<ImageButton>(R.id.btn_rewind).setOnClickListener(PlayerControlClickListener(this, 0))
        findViewById<ImageButton>(R.id.btn_forward).setOnClickListener(PlayerControlClickListener(this, 1))
        findViewById<ImageButton>(R.id.btn_pip).setOnClickListener(PlayerControlClickListener(this, 2))
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener(PlayerControlClickListener(this, 3))
        nextButton = findViewById(R.id.btn_next_episode)
        nextButton.setOnClickListener(PlayerControlClickListener(this, 4))

        val speedText = findViewById<TextView>(R.id.txt_speed)
        speedText.setOnClickListener(ClickDispatcher(6, this, speedText))
        // The IntRef lets the resize handler keep its mode between clicks, starting from FIT.
        val resizeMode = Ref.IntRef()
        resizeMode.element = AspectRatioFrameLayout.RESIZE_MODE_FIT
        findViewById<ImageButton>(R.id.btn_resize).setOnClickListener(ClickDispatcher(7, resizeMode, playerView))

        val subtitlesButton = findViewById<ImageButton>(R.id.btn_subtitles)
        subtitlesButton.setOnClickListener { showSubtitleMenu() }
        subtitlesButton.setOnLongClickListener(LongPressListener(WatchTickerAction(this, 2), 1))

        // Cast
        val castStatus = findViewById<TextView>(R.id.cast_status)
        val castOverlay = findViewById<View>(R.id.castOverlay)
        val mediaRouteButton = findViewById<MediaRouteButton>(R.id.media_route_button)
        try {
            // Any failure while setting up the route button is ignored so that the player still
            // opens.
            CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton)
        } catch (_: Throwable) {}
        findViewById<ImageButton>(R.id.cast_button)
            .setOnClickListener(ClickHandler(this, playerView, castStatus, castOverlay, 4))
        playerView.setOnLongClickListener(LongPressListener(playerView, 0))
        CastConnectTask(this, castStatus, castOverlay, 1).run()
        // The listener is kept in a field so that onDestroy can unregister it.
        castSessionListener = CastHelper.createSessionListener(
            { CastConnectTask(this, castStatus, castOverlay, 0).run() },
            { CallbackDispatcher(24, this, castOverlay).invoke(it) },
            { PlayerStatusCallback(this, castStatus, castOverlay, 2).invoke(it) },
            this
        )

        // Resume point
        val saved = getPrefs().getLong(getProgressKey(videoUrl!!), 0L)
        // A saved position of 5 s or less counts as none. For example, 4000 ms plays at once,
        // while 120000 ms asks "Continuar de 2:00?".
        if (saved > 5_000L) {
            showResumeDialog(exo, saved)
        } else {
            continuePlayback()
        }

        // The next-episode ticker first runs after 2 s and the progress ticker after 5 s.
        mainHandler.postDelayed(nextTicker, 2_000)
        periodicHandler.postDelayed(progressTicker, 5_000)
    }

    fun displayTitle(): String {
        val seriesTitle = intent.getStringExtra("seriesTitle")
        val title = intent.getStringExtra("title")
        // An episode shows the series name with "T2E5". trim removes the leading space when there
        // is no name, giving "T0E0" when the season and episode extras are also missing.
        return if (contentType == "episode") {
            val season = intent.getIntExtra("season", 0)
            val episode = intent.getIntExtra("episode", 0)
            "${seriesTitle ?: title ?: ""} T${season}E$episode".trim()
        } else {
            title ?: seriesTitle ?: ""
        }
    }

    fun buildPlayer(): ExoPlayer {
        var versionName = "unknown"
        try {
            // The PackageInfoFlags overload exists only from API 33; older versions use the int
            // overload.
            val info = if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
            // versionName may be null, and then the user agent says "unknown".
            info.versionName?.let { versionName = it }
        } catch (_: Throwable) {}
        // Redirects between http and https are followed. Connecting times out after 15 s and
        // reading after 20 s.
        val httpOptions = DefaultHttpDataSource.Factory()
            .setUserAgent("StreamPlayer/$versionName (Media3 ExoPlayer)")
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15000)
            .setReadTimeoutMs(20000)
        return ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(httpOptions, DefaultExtractorsFactory()))
            .build()
    }

    /** HLS and DASH get a MIME hint; a subtitle file, when given, rides along as a text track. */
    fun mediaItemFor(url: String, subtitles: File?): MediaItem {
        // The test covers the whole lowercase URL, query included, so "A.M3U8?t=1" counts as HLS.
        // Other URLs get no MIME type and are left for the factory to detect.
        val lower = url.lowercase(Locale.ROOT)
        val builder = MediaItem.Builder()
            .setUri(Uri.parse(url))
            .setMimeType(
                when {
                    lower.contains(".m3u8") -> "application/x-mpegURL"
                    lower.contains(".mpd") -> "application/dash+xml"
                    else -> null
                }
            )
        if (subtitles != null) {
            // Whatever file is passed, it is declared as SubRip in Portuguese under one fixed
            // track id.
            val subtitle = MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(subtitles))
                .setMimeType("application/x-subrip")
                .setLanguage("pt")
                .setLabel("Português (Brasil)")
                .setId("pt-subtitle-track")
                .build()
            builder.setSubtitleConfigurations(listOf(subtitle))
        }
        return builder.build()
    }

    fun bindPlayer(player: ExoPlayer) {
        playerView.player = player
    }

    fun getPrefs(): SharedPreferences = getSharedPreferences(progressPrefsName, Context.MODE_PRIVATE)

    fun showResumeDialog(exo: ExoPlayer, savedMs: Long) {
        val dialog = Dialog(this)
        val box = LinearLayout(this)
        box.orientation = LinearLayout.VERTICAL
        box.setPadding(48, 48, 48, 48)
        val message = TextView(this)
        message.text = "Continuar de ${formatClock(savedMs)}?"
        message.textSize = 18f
        box.addView(message)
        val resume = Button(this)
        resume.text = "Continuar de onde parou"
        val restart = Button(this)
        restart.text = "Começar do início"
        box.addView(resume)
        box.addView(restart)
        dialog.setContentView(box)
        // The dialog cannot be dismissed, so the user has to pick one of the two buttons.
        dialog.setCancelable(false)
        resume.setOnClickListener(ResumeClickListener(savedMs, exo, this, dialog))
        restart.setOnClickListener(ActionClickListener(videoUrl!!, getPrefs(), this, exo, dialog, 1))
        dialog.show()
    }

    /** Playback goes on from where the player stands, and the watch ticker starts. */
    fun continuePlayback() {
        // Marks the resume question as settled.
        resumeHandled = true
        player?.playWhenReady = true
        startWatchTicker()
    }

    /**
     * The watch ticker only runs for users who signed up with a referral code whose bonus is not
     * given yet (CallbackDispatcher 25 decides, then WatchTickerAction 1 starts it).
     */
    fun startWatchTicker() {
        // A ticker that is already running, or a signed-out user, skips the users/{uid} read.
        if (tickerRunning) return
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val onReady = WatchTickerAction(this, 1)
        FirebaseFirestore.getInstance().collection("users").document(uid).get()
            .addOnSuccessListener(ActivitySuccessForwarder(CallbackDispatcher(25, this, onReady), 7))
            .addOnFailureListener(TaskFailureListener(10, this, onReady))
    }

    fun postWatchMinutes(minutes: Double) {
        // Nothing is sent for zero or negative minutes, or when nobody is signed in.
        if (minutes <= 0.0) return
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        // The body looks like {"uid":"u1","minutes":1.5}.
        val json = JSONObject().put("uid", uid).put("minutes", minutes).toString()
        val request = Request.Builder()
            .url(recordWatchUrl)
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        Log.d(logTag, "[watch] postWatchMinutes queued: uid=$uid minutes=$minutes")
        // OkHttp's blocking call has to stay off the main thread, and a new client is built for
        // every call.
        Thread(WatchRequestTask(OkHttpClient(), request, this, 0)).start()
    }

    /** Saves the position into the continue-watching list (the prefs position is saved by the ticker). */
    fun periodicSaveProgress() {
        val p = player ?: return
        val url = videoUrl ?: return
        val position = p.currentPosition
        // A negative duration, such as C.TIME_UNSET while unknown, is stored as 0 in the item
        // below.
        val duration = p.duration
        // A position of 0 saves nothing, so a title closed before playing never enters the list.
        if (position <= 0L) return
        // 0 in the tmdbId, season or episode extras means absent and becomes null.
        val tmdbId = intent.getIntExtra("tmdbId", 0).takeIf { it > 0 }
        val isEpisode = contentType == "episode"
        val season = intent.getIntExtra("season", 0).takeIf { it > 0 }
        val episode = intent.getIntExtra("episode", 0).takeIf { it > 0 }
        val id = if (isEpisode) {
            ContinueWatchingRepository.buildEpisodeId(url, tmdbId, season, episode)
        } else {
            ContinueWatchingRepository.buildMovieId(url)
        }
        val item = CatalogItem(
            id,
            if (isEpisode) "episode" else "movie",
            tmdbId,
            if (isEpisode) intent.getStringExtra("seriesTitle") ?: intent.getStringExtra("title") else intent.getStringExtra("title"),
            intent.getStringExtra("posterPath"),
            url,
            season,
            episode,
            intent.getStringExtra("baseViewingLink"),
            position,
            if (duration > 0L) duration else 0L,
            System.currentTimeMillis()
        )
        ContinueWatchingRepository.upsert(this, item)
    }

    /**
     * The entry has position and duration both 0 and is stamped with the current time.
     */
    fun buildNextEpisodeEntry(season: Int, episode: Int, url: String): CatalogItem {
        val tmdbId = intent.getIntExtra("tmdbId", 0).takeIf { it > 0 }
        return CatalogItem(
            ContinueWatchingRepository.buildEpisodeId(url, tmdbId, season, episode),
            "episode",
            tmdbId,
            intent.getStringExtra("seriesTitle") ?: intent.getStringExtra("title"),
            intent.getStringExtra("posterPath"),
            url,
            season,
            episode,
            intent.getStringExtra("baseViewingLink"),
            0L,
            0L,
            System.currentTimeMillis()
        )
    }

    /** Ticks every 2 s: for an episode, looks up the next one once and shows its button. */
    fun updateNextEpisodeButton() {
        // Runs only for episodes, and only until a lookup has started or a next episode is ready.
        if (contentType != "episode" || nextReady || nextLookupStarted) return
        nextLookupStarted = true
        findNextEpisode(PlaybackStatusCallback(this, nextButton, playerView))
    }

    /** At the end: a finished movie leaves continue watching; an episode queues the next one. */
    fun tryEnqueueNextEpisode() {
        val url = videoUrl ?: return
        if (contentType == "episode") {
            val next = cachedNextUrl
            if (nextReady && next != null) {
                // A cached result skips a second probe.
                PlayerUiCallback(this, 1).invoke(next, cachedSeason, cachedEpisode)
            } else {
                findNextEpisode(PlayerUiCallback(this, 1))
            }
        } else {
            val tmdbId = intent.getIntExtra("tmdbId", 0).takeIf { it > 0 }
            // A movie is removed from continue watching by tmdbId, title and URL.
            ContinueWatchingRepository.removeMovieBy(this, tmdbId, intent.getStringExtra("title"), url)
        }
    }

    /** onResult(url, season, episode) gets the next episode that answers, or (null, 0, 0). */
    fun findNextEpisode(onResult: (Any?, Any?, Any?) -> Any?) {
        val url = videoUrl ?: return
        val season = intent.getIntExtra("season", 0)
        val episode = intent.getIntExtra("episode", 0)
        val seriesId = intent.getIntExtra("tmdbId", 0).toString()
        // The candidate is the next episode in the same season. For example, ".../2/5.mp4?sig"
        // becomes ".../2/6.mp4" with the query dropped.
        val candidate = episodeUrl(url, season, episode + 1)
        // Missing season or episode extras, or a URL without that pattern, report no next episode
        // at once.
        if (season <= 0 || episode <= 0 || candidate == null) {
            onResult(null, 0, 0)
            return
        }
        probeSigned(candidate) { signed -> NextEpisodeCheck(this, signed, onResult, season, episode, seriesId, 0) }
    }

    /**
     * Signs an episode's own path through the call the series details screen plays with (its
     * download-host link moved to the CDN host, as there), then probes the signed link. A path
     * that cannot be signed counts as missing.
     */
    fun probeSigned(path: String, check: (String) -> NextEpisodeCheck) {
        // Only a leading DOWNLOAD_HOST is swapped for CDN_HOST; the rest of the signed link, query
        // included, stays as it is.
        TokenManager.getInstance(this).requestSignedUrl(path, { signed ->
            val url = if (signed!!.startsWith(DOWNLOAD_HOST)) CDN_HOST + signed.substring(DOWNLOAD_HOST.length) else signed
            ActivityTask(url, 17, this, check(url)).run()
        }, { check(path).invoke(false) })
    }

    /** Probes episode 1 of the given season. */
    fun tryNextSeason(seriesId: String, season: Int, onResult: (Any?, Any?, Any?) -> Any?) {
        // Starts at episode 1, and probeNextSeason stops once it passes MAX_SEASON_START_PROBE.
        probeNextSeason(onResult, this, seriesId, season, 1)
    }

    fun setSubsEnabledPref(enabled: Boolean) {
        getPrefs().edit().putBoolean("subs_enabled", enabled).apply()
    }

    fun showSubtitleMenu() {
        // Choice 0 opens the track list and choice 1 the online search; any other choice opens the
        // sync dialog.
        AlertDialog.Builder(this)
            .setTitle("Legendas")
            .setItems(arrayOf("Escolher faixa", "Buscar legenda online", "Ajustar sincronia")) { _, which ->
                when (which) {
                    0 -> showSubtitleTrackDialog()
                    1 -> downloadSubtitles()
                    else -> showSyncAdjustDialog()
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /** Text tracks of the current item, plus "Desativadas"; the choice goes to PlayerDialogClickListener 1. */
    fun showSubtitleTrackDialog() {
        val exo = player ?: return
        val groups = ArrayList(exo.currentTracks.groups)
        // The off choice is always at index 0, so dialog positions map straight onto options.
        val options = arrayListOf(FilterOption("Desativadas", null, null))
        groups.forEachIndexed { groupIndex, group ->
            if (group.type != C.TRACK_TYPE_TEXT) return@forEachIndexed
            for (trackIndex in 0 until group.length) {
                val format = group.getTrackFormat(trackIndex)
                // The label falls back to the language, then to "Faixa n" where n is the number of
                // options so far. For example, the first unnamed track is "Faixa 1".
                val label = format.label ?: format.language ?: "Faixa ${options.size}"
                options.add(FilterOption(label, groupIndex, trackIndex))
            }
        }
        // With only the off choice, the toast explains the situation, but the dialog still opens
        // so subtitles can be turned off.
        if (options.size == 1) {
            Toast.makeText(this, "Nenhuma legenda neste vídeo. Use \"Buscar legenda online\".", Toast.LENGTH_SHORT).show()
        }
        AlertDialog.Builder(this)
            .setTitle("Legendas")
            .setItems(options.map { it.label }.toTypedArray(), PlayerDialogClickListener(options, exo, this, groups, 1))
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /** Looks the title up on OpenSubtitles in the background (SubtitleDownloadTask). */
    fun downloadSubtitles() {
        val name = if (contentType == "episode") {
            intent.getStringExtra("seriesTitle") ?: intent.getStringExtra("title")
        } else {
            intent.getStringExtra("title")
        }
        // SubtitleDownloadTask hands its Ref and its two Ints to OpenSubtitlesApi.download as
        // tmdbId, season and episode (0 is sent as none).
        val tmdbRef = Ref.ObjectRef<Int?>()
        tmdbRef.element = intent.getIntExtra("tmdbId", 0).takeIf { it > 0 }
        // Both tasks search by the title's id first, so a blank name stops only a title with no id.
        if (name.isNullOrBlank() && tmdbRef.element == null) {
            Toast.makeText(this, "Título indisponível para buscar legendas.", Toast.LENGTH_SHORT).show()
            return
        }
        // Movies send 0 for season and episode to the download task.
        val isEpisode = contentType == "episode"
        // The API key is found by resource name and is null when no such string resource exists.
        Toast.makeText(this, "Buscando legendas…", Toast.LENGTH_SHORT).show()
        Thread(
            SubtitleDownloadTask(
                null,
                this,
                getStringResourceByName(this, "opensubtitles_api_key"),
                name,
                tmdbRef,
                if (isEpisode) intent.getIntExtra("season", 0) else 0,
                if (isEpisode) intent.getIntExtra("episode", 0) else 0,
                videoUrl
            )
        ).start()
        // Asks the backend to keep a copy of the best pt-BR file for this title (and episode).
        Thread(SubtitleSearchTask(tmdbRef.element, intent.getIntExtra("season", 0), intent.getIntExtra("episode", 0),
            "pt-br", getStringResourceByName(this, "opensubtitles_api_key").orEmpty(), name.orEmpty(), isEpisode)).start()
    }

    fun showSyncAdjustDialog() {
        PlayerSyncDialogListener(this, 4).onClick(null, 0)
    }

    fun shiftSubtitleSync(deltaMs: Long) {
        val file = subtitleFile
        if (file == null) {
            Toast.makeText(this, "Nenhuma legenda carregada.", Toast.LENGTH_SHORT).show()
            return
        }
        // Offsets add up: +500 then -200 leaves 300 ms. The total is saved before DispatchRunnable
        // runs with the loaded file.
        syncOffsetMs += deltaMs
        saveSyncOffset(syncOffsetMs)
        DispatchRunnable(23, this, file).run()
    }

    fun saveSyncOffset(offsetMs: Long) {
        getPrefs().edit().putLong("subtitle_offset_ms", offsetMs).apply()
    }

    fun loadSavedSubtitleOffset(): Long = getPrefs().getLong("subtitle_offset_ms", 0L)

    /** The original file again, with no offset. */
    fun reattachSubtitles(file: File) {
        loadSubtitles(file)
    }

    /** Writes a copy of the SRT with every cue moved by offsetMs (cues never go below zero). */
    fun shiftSubtitles(file: File, offsetMs: Long): File? {
        return try {
            val text = file.readText(Charsets.UTF_8)
            // Only full "hh:mm:ss,mmm --> hh:mm:ss,mmm" lines are rewritten; cue numbers and text
            // pass through unchanged.
            val shifted = SRT_TIME_LINE.replace(text) { match ->
                TimeRangeFormatter(offsetMs, this).invoke(match) as String
            }
            // Always the same cache file, so each shift overwrites the previous copy.
            val out = File(cacheDir, "subtitle_shifted.srt")
            out.writeText(shifted, Charsets.UTF_8)
            out
        } catch (e: Exception) {
            // Any read, format or write error returns null.
            Log.e(logTag, "[subs] shift error", e)
            null
        }
    }

    /** Replaces the current item with one carrying the subtitle file, keeping position and play state. */
    fun loadSubtitles(file: File) {
        val exo = player ?: return
        val url = videoUrl ?: return
        val position = exo.currentPosition
        val playWhenReady = exo.playWhenReady
        // Passing the position keeps playback at the same point. playWhenReady is restored after
        // prepare.
        exo.setMediaItem(mediaItemFor(url, file), position)
        exo.prepare()
        exo.playWhenReady = playWhenReady
        DispatchRunnable(24, exo, this).run()
    }

    override fun onPause() {
        super.onPause()
        saveProgressNow()
    }

    fun saveProgressNow() {
        val p = player ?: return
        val url = videoUrl ?: return
        // A finished movie forgets its resume point, while a finished episode keeps its last
        // position.
        if (p.playbackState == Player.STATE_ENDED && contentType != "episode") {
            getPrefs().edit().remove(getProgressKey(url)).apply()
            return
        }
        getPrefs().edit().putLong(getProgressKey(url), p.currentPosition).apply()
        // Repository errors are swallowed so that pausing cannot crash the screen.
        try { periodicSaveProgress() } catch (_: Throwable) {}
    }

    override fun onStop() {
        super.onStop()
        // In picture-in-picture the video keeps playing after stop; otherwise it pauses.
        if (!isInPictureInPictureMode) {
            player?.playWhenReady = false
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Picture-in-picture starts only while playing, on Android 8 or later, and on devices that
        // support it.
        if (player?.isPlaying == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        ) {
            try {
                val builder = PictureInPictureParams.Builder()
                // The ratio comes from the view size, e.g. 1920×1080 gives 16:9. A view with zero
                // size keeps the system default.
                if (playerView.width > 0 && playerView.height > 0) {
                    builder.setAspectRatio(Rational(playerView.width, playerView.height))
                }
                enterPictureInPictureMode(builder.build())
            } catch (t: Throwable) {
                Log.w(logTag, "onUserLeaveHint: falha ao entrar em PiP", t)
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        if (::playerView.isInitialized) {
            // The controls hide in the small window and come back when it closes.
            playerView.useController = !isInPictureInPictureMode
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        CastHelper.unregisterSessionListener(this, castSessionListener)
        // Removing every callback keeps the tickers from running against a released player.
        mainHandler.removeCallbacksAndMessages(null)
        periodicHandler.removeCallbacksAndMessages(null)
        watchHandler.removeCallbacksAndMessages(null)
        tickerRunning = false
        // The field is cleared before release, so nothing can reach the released player through
        // it.
        val old = player
        player = null
        if (::playerView.isInitialized) playerView.player = null
        old?.release()
        // The shared references are cleared only while they still point at this instance.
        if (activityRef?.get() === this) {
            activityRef = null
            instanceRef = null
        }
    }

    companion object {
        // Extras of the offline player entry (DownloadsActivity): the local file URI is the
        // video URL, with the title and, for an episode, the series title.
        const val EXTRA_ROOM_URI = "videoUrl"
        const val EXTRA_MEDIA_MODEL = "title"
        const val EXTRA_DRM_MODEL = "seriesTitle"

        /**
         * Volatile, so a thread that reads it sees the latest instance.
         */
        @JvmField @Volatile var activityRef: WeakReference<PlayerExoActivity>? = null
        @JvmField @Volatile var instanceRef: WeakReference<PlayerExoActivity>? = null

        /**
         * Eight fixed-width groups: hours, minutes, seconds and milliseconds of the start, then
         * the same for the end.
         */
        private val SRT_TIME_LINE =
            Regex("(\\d{2}):(\\d{2}):(\\d{2}),(\\d{3}) --> (\\d{2}):(\\d{2}):(\\d{2}),(\\d{3})")
        /**
         * Matches "/2/5.mp4"; episodeUrl uses the last match in the path.
         */
        private val EPISODE_PATH = Regex("/(\\d+)/(\\d+)\\.mp4")
        /**
         * Episodes 1 and 2 of a new season are tried. If both are missing, the search ends with no
         * next episode.
         */
        private const val MAX_SEASON_START_PROBE = 2

        /** Saved positions are keyed by the URL without its query, so a new signed token keeps them. */
        @JvmStatic
        fun progressKey(url: String): String = "progress_" + url.substringBefore('?')

        /**
         * Gives the same key as progressKey, e.g. ".../1/2.mp4?t=abc" → "progress_.../1/2.mp4".
         */
        @JvmStatic
        fun getProgressKey(url: String): String = progressKey(url)

        private const val DOWNLOAD_HOST = "https://dl.media-host.example/download/"
        private const val CDN_HOST = "https://cdn.media-host.example/"

        /**
         * The same file path, without the query, with season and episode replaced, or null when
         * the URL has no /s/e.mp4 part. The query signs only the current path: the caller signs
         * the new one.
         */
        @JvmStatic
        fun episodeUrl(url: String, season: Int, episode: Int): String? {
            val path = url.substringBefore('?')
            // The last match is used, so an earlier /n/n.mp4 in the path stays unchanged. For
            // example, ".../1/3.mp4?x" with (1, 4) gives ".../1/4.mp4".
            val match = EPISODE_PATH.findAll(path).lastOrNull() ?: return null
            return path.replaceRange(match.range, "/$season/$episode.mp4")
        }

        /**
         * Probes (season, episode); NextEpisodeCheck 1 tries the following episode when it is
         * missing, up to MAX_SEASON_START_PROBE, then reports no next episode.
         */
        @JvmStatic
        fun probeNextSeason(
            onResult: (Any?, Any?, Any?) -> Any?,
            activity: PlayerExoActivity,
            seriesId: String,
            season: Int,
            episode: Int
        ) {
            val url = activity.videoUrl?.let { episodeUrl(it, season, episode) }
            if (url == null || episode > MAX_SEASON_START_PROBE) {
                onResult(null, 0, 0)
                return
            }
            activity.probeSigned(url) { signed -> NextEpisodeCheck(activity, signed, onResult, season, episode, seriesId, 1) }
        }

        @JvmStatic
        fun showTextAndFadeIn(textView: TextView?, text: String, container: View?) {
            textView?.text = text
            if (container != null) {
                container.alpha = 0f
                container.visibility = View.VISIBLE
                container.animate().alpha(1f).setDuration(200L).start()
            }
        }

        @JvmStatic
        fun showStatus(textView: TextView?, text: String, container: View?) {
            showTextAndFadeIn(textView, text, container)
        }

        @JvmStatic
        fun fadeOutView(view: View?) {
            view ?: return
            // After fading, the view is hidden and its alpha reset to 1, so a later fade-in or
            // plain show starts from full opacity.
            view.animate().alpha(0f).setDuration(200L).withEndAction {
                view.visibility = View.GONE
                view.alpha = 1f
            }.start()
        }

        @JvmStatic
        fun getStringResourceByName(context: Context, name: String): String? {
            // getIdentifier returns 0 for an unknown name, which becomes null here.
            val id = context.resources.getIdentifier(name, "string", context.packageName)
            return if (id != 0) context.getString(id) else null
        }

        /** 3723004 ms → "01:02:03,004". */
        @JvmStatic
        fun formatSrtTimestamp(ms: Long): String {
            // Hours do not wrap, so 90000000 ms gives "25:00:00,000".
            val hours = ms / 3_600_000
            val minutes = (ms / 60_000) % 60
            val seconds = (ms / 1_000) % 60
            val millis = ms % 1_000
            return String.format(Locale.US, "%02d:%02d:%02d,%03d", hours, minutes, seconds, millis)
        }

        fun formatClock(ms: Long): String {
            val total = ms / 1000
            val h = total / 3600
            val m = (total / 60) % 60
            val s = total % 60
            // For example, 125000 ms gives "2:05" and 3725000 ms gives "1:02:05".
            return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
        }
    }
}
