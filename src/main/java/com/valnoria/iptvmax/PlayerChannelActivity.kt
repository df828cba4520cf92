/*
 * Plays one channel from a list of alternative stream URLs passed in the launching intent, either
 * in a Media3 ExoPlayer with custom on-screen controls or, when USAR_EXOPLAYER is false, in a
 * full-screen WebView. A persisted channel token is read and merged into every URL as a token
 * query parameter before playback. playStream rebuilds the player for whichever index is chosen.
 * New intents, picture-in-picture entry and exit, stop and destroy are coordinated through shared
 * flags (pendingChannelSwitch, pendingStreamUrls, resumeAfterPip, pipDismissed), so a channel
 * requested while in PiP is applied only after leaving it. Creating an instance finishes the
 * previous one recorded in a weak static reference, and accumulated watch minutes are flushed as
 * whole minutes in onStop.
 */
package com.valnoria.iptvmax

import java.lang.Runnable as PositionUpdater
import app.callbacks2.PlayerChannelTask as ProgressRunnable
import app.ui.ClickHandler
import app.callbacks2.ActivityActionRunner
import app.callbacks2.CallbackDispatcher
import app.callbacks2.CastHelper
import app.callbacks2.CastStateCallback
import app.callbacks2.CastStatusCallback
import app.callbacks2.ControlClickListener
import app.callbacks2.LoggingWebViewClient
import app.callbacks2.MultiClickListener
import app.callbacks2.PlayerChannelTask
import app.callbacks2.PlayerListener
import app.callbacks2.SeekBarChangeHandler
import app.callbacks2.ServerSpinnerListener
import app.callbacks2.WatchRecordTask
import app.ui2.ChannelSelectAdapter
import app.media.TokenManager
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.mediarouter.app.MediaRouteButton
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.firebase.auth.FirebaseAuth
import androidx.appcompat.app.AppCompatActivity as j
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import androidx.core.content.ContextCompat

class PlayerChannelActivity : j() {
    /**
     * Set only when a new intent arrives while in picture-in-picture.
     * onPictureInPictureModeChanged reads and clears it on PiP exit, so that exit is treated as a
     * channel switch rather than as the user closing the window.
     */
    var pendingChannelSwitch: Boolean = false
    val watchSummaryUrl = "https://api.example/getWatchSummary"
    var lastIndex = 0
    /**
     * Set when PiP ends without window focus, which is taken as the user closing the PiP window.
     * onStop then releases the player outright and skips the watch-minute flush.
     */
    var pipDismissed = false
    /**
     * Channel list and index queued by onNewIntent while in PiP, then applied and cleared once PiP
     * ends. Null means nothing is queued.
     */
    var pendingStreamUrls: ArrayList<String>? = null
    var pendingIndex = 0
    // Whether playback should be resumed when PiP exits (captured on auto-PiP)
    var resumeAfterPip = false
    fun applyChannelToken() {
        val token = channelToken ?: return
        streamUrls = ArrayList(streamUrls.map { applyTokenToUrl(it, token) })
        Log.d(logTag, "URLs após aplicar token: ${streamUrls.size}")
    }

    /**
     * Main-looper handler. Both onStop paths remove stopPipRunnable from it before pausing or
     * releasing the player.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    lateinit var serverSpinnerAdapter: ChannelSelectAdapter

    // --- watch tracking fields ---
    var accumulatedMinutes: Double = 0.0
    /**
     * Minutes already counted before this session. When limitWatchTime is set, the onStop flush
     * sends at most 21 minus this value.
     */
    var baselineMinutes: Double = 0.0
    var limitWatchTime: Boolean = false
    var watchCapped: Boolean = false
    var watchTrackingEnabled: Boolean = false
    var watchPostingAllowed: Boolean = false
    var referralEligible: Boolean = false
    var referralChecked: Boolean = false
    var hasReferral: Boolean = false
    var sessionReady: Boolean = false
    /**
     * Both onStop paths remove this runnable from mainHandler, so a pending post of it does not
     * run after the activity stops.
     */
    val stopPipRunnable = ProgressRunnable(this, 5)

    // Stops the periodic position updates
    fun cancelPoller() {
        // Does nothing unless both retryHandler and positionUpdater are set. It removes only
        // pending posts of that one runnable, and any exception is swallowed.
        try {
            val updater = positionUpdater
            if (updater != null) {
                retryHandler?.removeCallbacks(updater)
            }
        } catch (_: Throwable) {}
    }

    val recordWatchUrl = "https://api.example/recordWatch"

    /**
     * Sends the minutes together with the signed-in user's uid as JSON, on a new background thread
     * through WatchRecordTask, so the caller never waits on the network. It returns silently when
     * minutes are zero or negative, when tracking or posting is off, or when no user is signed in.
     * A new OkHttpClient is built on each call.
     */
    @Throws(JSONException::class)
    fun postWatchMinutes(minutes: Double) {
        if (minutes <= 0.0) return
        if (!watchTrackingEnabled) return
        if (!watchPostingAllowed) return
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val client = OkHttpClient()
        val json = JSONObject().apply {
            put("uid", uid)
            put("minutes", minutes)
        }
        val body: RequestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(recordWatchUrl).post(body).addHeader("Content-Type","application/json").build()
        Log.d(logTag, "[watch] postWatchMinutes queued: uid=$uid minutes=$minutes")
        Thread(WatchRecordTask(client, request, this, minutes)).start()
    }

    // Método utilitário para liberar o player de forma segura
    fun releasePlayer(reason: String) {
        // Clears the field and detaches the view before calling release, so neither the view nor
        // later code keeps a handle to a released player. Calling it again with player already
        // null only detaches the view. Any exception is logged, not rethrown.
        try {
            Log.d(logTag, "releasePlayer: reason=$reason")
            val old = player
            playerView.player = null
            player = null
            old?.release()
        } catch (t: Throwable) {
            Log.e(logTag, "releasePlayer: error", t)
        }
    }
    /**
     * Exposed as a plain field. Null until a player is built, and again after any release.
     */
    @JvmField var player: ExoPlayer? = null
    lateinit var playerView: PlayerView

    /**
     * Inicia a reprodução do stream na posição informada usando ExoPlayer.
     */
    fun playStream(index: Int) {
        // An out-of-range index, which includes every index on an empty list, means there is no
        // link to try: a toast is shown and the activity finishes.
        if (index < 0 || index >= streamUrls.size) {
            Toast.makeText(this, "Não foi possível reproduzir nenhum link.", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        val url = streamUrls[index]
        Log.d("PlayerActivityLog", "Tentando reproduzir link[${index}]: ${url.substringBefore("?")}")
        // This check only logs; playback is still attempted.
        if (url.contains("<iframe") || url.contains("iframe")) {
            Log.e("PlayerActivityLog", "Link parece ser iframe e não é suportado pelo ExoPlayer!")
        }
        // The app's versionName goes into the User-Agent, for example StreamPlayer/1.2 (Media3
        // ExoPlayer), and stays unknown if the lookup fails. API 33 and above need the
        // PackageInfoFlags overload.
        var versionName = "unknown"
        try {
            val packageInfo = if (Build.VERSION.SDK_INT >= 33) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
            packageInfo.versionName?.let { versionName = it }
        } catch (_: Throwable) {}
        val userAgent = "StreamPlayer/" + versionName + " (Media3 ExoPlayer)"
        // Cross-protocol redirects are allowed so an http link that redirects to https, or the
        // reverse, still loads. Connect times out after 15 s and read after 20 s.
        val httpOptions = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15000)
            .setReadTimeoutMs(20000)
        // Any previous player is released before a new one is built, so each call leaves at most
        // one player in the field.
        player?.release()
        player = null
        try {
            val factory = DefaultMediaSourceFactory(httpOptions, DefaultExtractorsFactory())
            val builder = ExoPlayer.Builder(this).setMediaSourceFactory(factory)
            val configuredPlayer = builder.build()
            // The MIME type is picked by substring on the lowercased URL, checking HLS first:
            // .../live.M3U8?token=x becomes application/x-mpegURL. A URL with neither .m3u8 nor
            // .mpd gets null, and ExoPlayer infers the format from the URI.
            val lower = url.lowercase()
            val isHls = lower.contains(".m3u8")
            val isDash = lower.contains(".mpd")
            val builderMedia = MediaItem.Builder()
                .setUri(Uri.parse(url))
                .setMimeType(
                    when {
                        isHls -> "application/x-mpegURL"
                        isDash -> "application/dash+xml"
                        else -> null
                    }
                )
            val mediaItem = builderMedia.build()
            configuredPlayer.setMediaItem(mediaItem)
            configuredPlayer.prepare()
            configuredPlayer.playWhenReady = true
            // Assigned only after prepare succeeds. If building or preparing throws, player stays
            // null and the listener below is not attached.
            player = configuredPlayer
            playerView.player = configuredPlayer
            try { playerView.requestFocus() } catch (_: Throwable) {}
            try {
                // Syncs the custom play and pause buttons with playWhenReady, which was just set
                // to true, so pause is shown and play is hidden.
                val willAutoPlay = (player?.playWhenReady ?: false)
                val playBtn = playerView.findViewById<ImageButton>(R.id.player_play_button)
                val pauseBtn = playerView.findViewById<ImageButton>(R.id.player_pause_button)
                playBtn?.visibility = if (willAutoPlay) View.GONE else View.VISIBLE
                pauseBtn?.visibility = if (willAutoPlay) View.VISIBLE else View.GONE
                Log.d(logTag, "[controls] init willAutoPlay=$willAutoPlay -> playVis=${playBtn?.visibility} pauseVis=${pauseBtn?.visibility}")
            } catch (_: Throwable) {}
        } catch (e: Exception) {
            Log.e("PlayerActivityLog", "Exceção ao tentar setar mediaItem: ${e.message}", e)
        }
        // Attached after the try block through a null-safe call, with the index this player was
        // built for.
        player?.addListener(PlayerListener(this, index))
    }
    /**
     * Replaced as a whole by onCreate, onNewIntent, the PiP exit path and applyChannelToken.
     */
    lateinit var streamUrls: ArrayList<String>
    /**
     * Start point for findPlayableUrl. It is set to 0 in onCreate and to the requested index for a
     * new or queued intent.
     */
    var currentIndex: Int = 0
    /**
     * Handler and runnable for periodic position updates. cancelPoller removes the runnable from
     * this handler.
     */
    var retryHandler: Handler? = null
    var positionUpdater: PositionUpdater? = null
    val maxAttempts = 2

    // Cast / Remote
    var castSessionListener: SessionManagerListener<CastSession>? = null

    @JvmField val logTag = "PlayerChannelActivityLog"

    // Persisted channel token
    var channelToken: String? = null

    companion object {
        // Weak reference to the currently active instance so other activities can finish it when
        // starting a new channel playback. This helps ensure only one PlayerChannelActivity
        // instance is active at a time and avoids accumulating activity instances.
        @Volatile
        @JvmField
        var currentInstance: WeakReference<PlayerChannelActivity>? = null
        /**
         * Sets the status text and makes the overlay visible. Either view may be null, and a null
         * view is skipped.
         */
        @JvmStatic
        fun showStatus(statusView: TextView?, text: String, overlay: View?) {
            statusView?.text = text
            overlay?.visibility = View.VISIBLE
        }

        // Retorna a primeira URL de stream disponível (m3u8, mpd, mp4)
        fun findPlayableUrl(activity: PlayerChannelActivity): String? {
            // Scans streamUrls from currentIndex, wrapping to the front, and returns the first URL
            // whose lowercase form contains .m3u8, .mpd or .mp4, in its original casing, or null
            // if none does. Example: with four URLs and currentIndex 2 the order is 2, 3, 0, 1.
            // getOrNull keeps a currentIndex past the end from throwing.
            val start = activity.currentIndex
            val secondRange = 0 until start
            val indices = (start until activity.streamUrls.size).toList() + secondRange.toList()
            return indices.firstNotNullOfOrNull { i ->
                activity.streamUrls.getOrNull(i)?.lowercase(Locale.ROOT)?.let { url ->
                    if (".m3u8" in url || ".mpd" in url || ".mp4" in url) activity.streamUrls[i] else null
                }
            }
        }

        /**
         * Apply a token to a URL. Prefer to send token as a query param 'token'.
         * This function keeps other query params and fragments intact.
         */
        fun applyTokenToUrl(url: String, token: String): String {
            return try {
                val uri = Uri.parse(url)
                // If the same token is already present as query param, keep the URL
                if (uri.getQueryParameter("token") == token) return url

                // Build new query parameters: preserve existing except 'token', then append token
                val builder = uri.buildUpon().clearQuery()
                uri.queryParameterNames.forEach { name ->
                    if (name != "token") {
                        uri.getQueryParameters(name).forEach { v -> builder.appendQueryParameter(name, v) }
                    }
                }
                builder.appendQueryParameter("token", token)

                // Preserve fragment
                val res = builder.build().toString()
                res
            } catch (t: Throwable) {
                // Fallback simple approach: append token as query param, keeping fragment at end
                val base = url.substringBefore("#")
                val frag = url.substringAfter("#", "")
                // Android Uri throws UnsupportedOperationException on query access for
                // non-hierarchical URIs, which lands here. This string path splits on ? and &,
                // drops blank and token= pairs, and appends the raw token. Example:
                // a?x=1&&token=z#f with token t gives a?x=1&token=t#f.
                val qIndex = base.indexOf("?")
                val prefix = if (qIndex == -1) base else base.substring(0, qIndex)
                val qs = if (qIndex == -1) null else base.substring(qIndex + 1)
                val parts = mutableListOf<String>()
                if (!qs.isNullOrEmpty()) {
                    qs.split("&").forEach { kv ->
                        if (kv.isNotBlank() && !kv.startsWith("token=")) parts += kv
                    }
                }
                parts += "token=$token"
                val rebuilt = if (parts.isNotEmpty()) prefix + "?" + parts.joinToString("&") else prefix + "?token=$token"
                if (frag.isNotEmpty()) rebuilt + "#" + frag else rebuilt
            }
        }
    }

    /**
     * Reads channel_token from the TokenManager store into channelToken, falling back to null on
     * any failure. It then runs action synchronously on the calling thread, whether or not a token
     * was found.
     */
    fun loadChannelToken(action: () -> Any?) {
        // Load persisted channel token if any
        try {
            channelToken = TokenManager.getInstance(this).tokenStore.getString("channel_token", null)
        } catch (_: Throwable) { channelToken = null }
        action()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Notify other known player activities to finish so only this one remains (prevent stacked instances)
        try {
            // Finishes a still-running PlayerExoActivity and any earlier instance of this class on
            // their UI threads, then records this instance as currentInstance. Instances that are
            // already finishing or destroyed are skipped, and so is this instance itself.
            val prev1 = PlayerExoActivity.activityRef?.get()
            if (prev1 != null && !prev1.isFinishing && !prev1.isDestroyed) {
                prev1.runOnUiThread { try { prev1.finish() } catch (_: Throwable) {} }
            }
        } catch (_: Throwable) {}
        try {
            val prev = currentInstance?.get()
            if (prev != null && prev != this && !prev.isFinishing && !prev.isDestroyed) {
                prev.runOnUiThread { try { prev.finish() } catch (_: Throwable) {} }
            }
        } catch (_: Throwable) {}

        // update currentInstance to this activity
        currentInstance = WeakReference(this)

    // Locks landscape and hides the navigation and status bars. IMMERSIVE_STICKY lets bars
    // revealed by a swipe hide again on their own.
    requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    window.decorView.systemUiVisibility = (
        android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
        android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
    )

        // Detectar se deve usar ExoPlayer ou WebView
        val useExoPlayer = intent.getBooleanExtra("USAR_EXOPLAYER", true)
        // USAR_EXOPLAYER defaults to true, so only an explicit false takes the WebView route
        // below.
        if (useExoPlayer) {
            setContentView(R.layout.activity_player_channel)
            playerView = findViewById<PlayerView>(R.id.player_container)
            try {
                // The controller shows automatically and hides after 3000 ms. The buffering
                // spinner appears only while playback is meant to be running, and keepScreenOn
                // holds the display on.
                playerView.useController = true
                playerView.controllerAutoShow = true
                playerView.controllerShowTimeoutMs = 3000
                playerView.setUseArtwork(false)
                playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                playerView.keepScreenOn = true
                Log.d(logTag, "playerView controller configured (auto-hide)")
            } catch (t: Throwable) { Log.w(logTag, "Failed to configure PlayerView controller", t) }
            // Apply circular progress drawable to the buffering ProgressBar inside PlayerView
            try {
                val buffering = playerView.findViewById<ProgressBar?>(R.id.exo_buffering)
                val circle = ContextCompat.getDrawable(this, R.drawable.player_circular_progress)
                if (buffering != null && circle != null) {
                    buffering.indeterminateDrawable = circle
                    // ensure tint list doesn't override drawable
                    buffering.indeterminateTintList = null
                }
            } catch (_: Throwable) {}
            // Stretch video to fill the screen by default
            try {
                // FILL scales the video to the view bounds without keeping its aspect ratio.
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            } catch (_: Throwable) { }
            // Wire transport controls inflated by PlayerView
            val playButton = playerView.findViewById<ImageButton>(R.id.player_play_button)
            val pauseButton = playerView.findViewById<ImageButton>(R.id.player_pause_button)
            Log.d(logTag, "[controls] binding play/pause; initial vis play=${playButton?.visibility} pause=${pauseButton?.visibility}")
            // Both handlers set playWhenReady and swap which button is visible, so exactly one of
            // play and pause is shown. playStream sets the same pair when a new player starts.
            playButton?.setOnClickListener { v ->
                try {
                    player?.playWhenReady = true
                    Log.d(logTag, "[controls] play clicked -> swap UI; player.playWhenReady=${player?.playWhenReady}")
                    v.visibility = View.GONE
                    pauseButton?.visibility = View.VISIBLE
                } catch (_: Throwable) {}
            }
            pauseButton?.setOnClickListener { v ->
                try {
                    player?.playWhenReady = false
                    Log.d(logTag, "[controls] pause clicked -> swap UI; player.playWhenReady=${player?.playWhenReady}")
                    v.visibility = View.GONE
                    playButton?.visibility = View.VISIBLE
                } catch (_: Throwable) {}
            }

            // Title view, if present, shows the channel name
            try {
                val titleView = playerView.findViewById<TextView?>(R.id.player_title)
                // channelName takes precedence over title. A blank or missing name leaves the
                // layout's title text in place.
                val channelName = intent.getStringExtra("channelName") ?: intent.getStringExtra("title")
                if (!channelName.isNullOrBlank()) titleView?.text = channelName
            } catch (_: Throwable) {}

            // Lock button toggles the lock overlay
            try {
                val lockButton = playerView.findViewById<ImageButton?>(R.id.player_lock_button)
                val lockContainer = playerView.findViewById<View?>(R.id.player_lock_container)
                lockContainer?.visibility = View.GONE
                lockButton?.setImageResource(android.R.drawable.ic_lock_lock)
                lockButton?.imageAlpha = 128
                // The lock state lives in a BooleanRef captured by the click lambda and starts
                // false, meaning unlocked. Unlocked hides the overlay and shows the icon at alpha
                // 128; locked shows the overlay at alpha 255. The icon resource is the same in
                // both states, and only its alpha changes.
                val lockState = Ref.BooleanRef()
                lockButton?.setOnClickListener {
                    // Toggle lock state on single tap; show status depending on state
                    lockState.element = !lockState.element
                    if (lockState.element) {
                        lockContainer?.visibility = View.VISIBLE
                        lockButton.setImageResource(android.R.drawable.ic_lock_lock)
                        lockButton.imageAlpha = 255
                    } else {
                        lockContainer?.visibility = View.GONE
                        lockButton.setImageResource(android.R.drawable.ic_lock_lock)
                        lockButton.imageAlpha = 128
                    }
                }
            } catch (_: Throwable) {}

            val castStatus = findViewById<TextView>(R.id.cast_status)
            // Overlay shown while casting
            val overlayCastStatus = findViewById<View?>(2131362065)
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val settingsButton = findViewById<android.widget.ImageButton>(R.id.settings_button)
            settingsButton?.setOnClickListener(ControlClickListener(this, 0))

            // Configuração do botão crop
            val btnCrop = findViewById<ImageButton>(R.id.btn_crop)
            // Crop mode is held in an IntRef that starts at 3 and is shared with the
            // MultiClickListener built below.
            val cropMode = Ref.IntRef()
            cropMode.element = 3
            btnCrop?.setOnClickListener(MultiClickListener(cropMode, 7, this, btnCrop))
            findViewById<ImageButton>(2131361993).setOnClickListener(ControlClickListener(this, 1))

            // Controle de volume
            val volumeSeek = findViewById<SeekBar>(R.id.volume_seek)
            // The volume bar works in STREAM_MUSIC steps: its max is the stream's maximum volume
            // and it starts at the current level, so each step of progress is one volume step.
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

            volumeSeek.max = maxVolume
            volumeSeek.progress = currentVolume

            volumeSeek.setOnSeekBarChangeListener(SeekBarChangeHandler(audioManager, 0))

            currentInstance = WeakReference(this)

            // Brilho
            val brightnessSeek = findViewById<SeekBar>(R.id.brightness_seek)

            // Inicializa o seekbar de brilho com o valor atual
            val lp = window.attributes
            // screenBrightness is in 0..1, or negative when the window follows the system setting.
            // It is scaled by 255, so 0.5 gives 127, and a negative value starts the bar at 128.
            val currentBrightness = lp.screenBrightness
            brightnessSeek.progress = if (currentBrightness >= 0f) (currentBrightness * 255).toInt() else 128
            // listener para alterar brilho da janela
            brightnessSeek.setOnSeekBarChangeListener(SeekBarChangeHandler(this, 2))

            // A missing STREAM_URLS extra becomes an empty list, and the server spinner then lists
            // only the automatic entry.
            streamUrls = intent.getStringArrayListExtra("STREAM_URLS") ?: arrayListOf()
            Log.d("PlayerActivityLog", "STREAM_URLS recebidos: $streamUrls")
            // Configurar MediaRouteButton para seleção de dispositivos Cast
            val mediaRouteButton = findViewById<androidx.mediarouter.app.MediaRouteButton>(R.id.media_route_button)
            // --------------------------
            // Cast integration
            // --------------------------

            // Set up MediaRouteButton with CastButtonFactory so touches are routed to Play Services
            try {
                if (mediaRouteButton != null) {
                    com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton)
                }
            } catch (_: Throwable) {}

            // The runner is invoked right after channelToken is loaded, before the player cast
            // button, the session check and the stream list setup below.
            loadChannelToken(ActivityActionRunner(this, 3, castStatus, overlayCastStatus))

            // Recupera o botão de cast do layout custom do PlayerView (se estiver presente)
            val playerCastButtonId = resources.getIdentifier("btn_send", "id", packageName)
            val playerCastButton: View? = if (playerCastButtonId != 0) playerView.findViewById(playerCastButtonId) else null
            // Se for um MediaRouteButton, inicializa corretamente
            if (playerCastButton is MediaRouteButton) {
                try {
                    com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(this, playerCastButton)
                } catch (_: Throwable) {}
            }
            playerCastButton?.setOnClickListener(ClickHandler(this, this, castStatus, overlayCastStatus, 3))

            // Verifica se há sessão Cast ativa
            try {
                // If a cast session already exists, local playback is told not to auto-play and
                // the overlay reports the connection.
                val castContext = CastContext.getSharedInstance(this)
                val isCastConnected = castContext.sessionManager.currentCastSession != null
                Log.d(logTag, "onCreate: Cast session ativa? $isCastConnected")
                if (isCastConnected) {
                    Log.d(logTag, "onCreate: Pausando player local pois há Cast ativo")
                    player?.playWhenReady = false
                    showStatus(castStatus, "Conectado. Enviando vídeo…", overlayCastStatus)
                }
            } catch (t: Throwable) {
                Log.e(logTag, "onCreate: erro ao checar sessão Cast", t)
            }

            currentIndex = 0

            // Configura a Spinner para trocar de servidor
            val serverSpinner = findViewById<Spinner>(R.id.server_spinner)
            // Adiciona "Servidor Automático" como primeiro item
            val spinnerItems = arrayListOf<String>()
            // Position 0 is the automatic choice and position n+1 is labelled Servidor n+1 for
            // streamUrls[n], so spinner positions are one ahead of stream indices.
            spinnerItems.add("Servidor Automático")
            streamUrls.forEachIndexed { index, _ ->
                spinnerItems.add("Servidor ${index + 1}")
            }
            serverSpinnerAdapter = ChannelSelectAdapter(this, spinnerItems)
            serverSpinner.adapter = serverSpinnerAdapter
            val selectedServer = Ref.ObjectRef<String>()
            selectedServer.element = "auto"
            val lastSelection = Ref.IntRef()
            // Seleciona sempre a primeira opção por padrão
            serverSpinner.setSelection(0)
            // selectedServer starts as auto and lastSelection at 0. Both Refs are shared with the
            // listener and persist across selections.
            serverSpinner.onItemSelectedListener = ServerSpinnerListener(selectedServer, lastSelection, this)

            try {
                channelToken = TokenManager.getInstance(this).tokenStore.getString("channel_token", null)
            } catch (_: Throwable) { channelToken = null }
            try {
                // The spinner was built from the list before tokens were applied.
                // applyChannelToken keeps the size and order, so its positions still match.
                applyChannelToken()
            } catch (t: Throwable) {
                Log.w(logTag, "Falha ao aplicar token nas URLs", t)
            }

            // onCreate runs on the main thread, so runOnUiThread runs this task immediately, after
            // streamUrls has its token applied.
            runOnUiThread(PlayerChannelTask(this, 1))
            // Register the cast session listener
            castSessionListener = CastHelper.createSessionListener(
                CastStateCallback(this, 0),
                { CallbackDispatcher(23, this, overlayCastStatus).invoke(it) },
                { CastStatusCallback(this, castStatus, overlayCastStatus, 2).invoke(it ?: "") },
                this
            )
        } else {
            // Fluxo WebView para iframe/página
            Log.d("PlayerActivityLog", "Entrando no modo WebView para iframe/página")
            // The index extra picks the URL. A missing list or an out-of-range index leaves it
            // null, and nothing is loaded.
            val urls = intent.getStringArrayListExtra("STREAM_URLS") ?: arrayListOf()
            val index = intent.getIntExtra("index", 0)
            val url = if (index >= 0 && index < urls.size) urls[index] else null
            val urlRef = Ref.ObjectRef<String?>()
            urlRef.element = url
            Log.d("PlayerActivityLog", "URL a ser carregada no WebView: $url")
            val webView = WebView(this)
            webView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setContentView(webView)
            // Aguarda o token ser carregado antes de carregar a URL
            loadChannelToken(ActivityActionRunner(this, 4, urlRef, webView))
            // JavaScript, DOM storage and both clients are set before loadUrl, so the first page
            // load already uses them.
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webChromeClient = WebChromeClient()
            webView.webViewClient = LoggingWebViewClient()
            // This is read after loadChannelToken has run the runner, which was given this same
            // urlRef, so the URL loaded is whatever urlRef holds at that point.
            val targetUrl = urlRef.element
            if (targetUrl != null) {
                webView.loadUrl(targetUrl)
                Log.d("PlayerActivityLog", "WebView: loadUrl chamado para ${urlRef.element}")
            } else {
                Log.e("PlayerActivityLog", "Nenhuma URL válida para abrir no WebView!")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "onDestroy: garantindo finalização de sessão Cast, se existir")
        // Stops remote playback and ends the cast session with stopCasting true, so casting does
        // not outlive the activity. Failures are only logged.
        try {
            val castContext = CastContext.getSharedInstance(this)
            val session = castContext.sessionManager.currentCastSession
            if (session != null) {
                val remoteMediaClient = session.remoteMediaClient
                remoteMediaClient?.stop()
            }
            castContext.sessionManager.endCurrentSession(true)
            Log.d(logTag, "onDestroy: Cast stop() e endCurrentSession(true) chamados")
        } catch (t: Throwable) {
            Log.e(logTag, "onDestroy: erro ao finalizar sessão Cast", t)
        }
        // liberação centralizada do player
        releasePlayer("onDestroy")

        // limpar referência global se for a atual
        try {
            // The identity check means an instance destroyed after a newer one registered does not
            // clear the newer reference.
            if (currentInstance?.get() === this) currentInstance = null
        } catch (_: Throwable) {}
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            Log.d(logTag, "onNewIntent: recebido novo pedido de reprodução")
            // setIntent makes later getIntent calls see the new extras.
            setIntent(intent)
            try {
                // If we're currently in PiP, mark that we're switching channels to avoid
                // this intent being delivered as an internal PiP transition. This lets the
                // later PiP exit callback decide not to 'finish' the activity when it was
                // silently brought to front instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode) {
                    pendingChannelSwitch = true
                }
            } catch (_: Throwable) {}
            val useExoPlayer = intent.getBooleanExtra("USAR_EXOPLAYER", true)
            if (useExoPlayer) {
                // Re-lê índice e lista de URLs do novo Intent
                val urls = intent.getStringArrayListExtra("STREAM_URLS") ?: arrayListOf()
                // An index outside the new list falls back to 0. For example, index 5 with three
                // URLs plays the first URL.
                val tentativa = intent.getIntExtra("index", 0).let { i -> if (i in urls.indices) i else 0 }
                // An empty list keeps the current channel playing and only logs a warning.
                if (urls.isNotEmpty()) {
                    // If we're currently in picture-in-picture, queue the channel switch
                    // to apply after leaving PiP.
                    val inPip = try { Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode } catch (_: Throwable) { false }
                    // The queued list and index are applied in onPictureInPictureModeChanged.
                    // Returning here leaves the current stream and token untouched while still in
                    // PiP.
                    if (inPip) {
                        pendingStreamUrls = ArrayList(urls)
                        pendingIndex = tentativa
                        Log.d(logTag, "onNewIntent: em PiP -> agendando troca de canal para após sair do PiP")
                        return
                    }

                    // Uses the same token reload and rewrite as onCreate. The task then runs
                    // immediately, because onNewIntent is called on the main thread.
                    streamUrls = urls
                    currentIndex = tentativa
                    // Reload token (may have changed between sessions)
                    try { channelToken = TokenManager.getInstance(this).tokenStore.getString("channel_token", null) } catch (_: Throwable) { channelToken = null }
                    try { applyChannelToken() } catch (_: Throwable) {}
                    runOnUiThread(PlayerChannelTask(this, 0))
                } else {
                    Log.w(logTag, "onNewIntent: STREAM_URLS vazio ao tentar trocar canal")
                }
            } else {
                // A non-ExoPlayer request is not handled in place: the player is released and this
                // instance finishes.
                Log.d(logTag, "onNewIntent: pedido sem ExoPlayer; finalizando para rota WebView")
                try { releasePlayer("onNewIntent:webviewRoute") } catch (_: Throwable) {}
                try { finish() } catch (_: Throwable) {}
            }
        } catch (t: Throwable) {
            Log.e(logTag, "onNewIntent: erro ao processar novo canal", t)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        val msg = "onPictureInPictureModeChanged: inPiP=$isInPictureInPictureMode"
        Log.d(logTag, msg)

        // Only the exit from PiP is handled here. Entry into PiP is set up in onUserLeaveHint.
        if (!isInPictureInPictureMode) {
            // If playerView lost its player during PiP, reattach current player to keep playback surface.
            try {
                val p = player
                val pvPlayer = playerView.player
                    if (pvPlayer == null && p != null) {
                        try { playerView.player = p } catch (_: Throwable) {}
                    }
            } catch (_: Throwable) {}
            // If onNewIntent queued nothing, for example because the list was empty, the flag is
            // still cleared and nothing else changes.
            if (pendingChannelSwitch) {
                // A channel change was requested while in PiP. Keep the Activity alive
                // and apply the queued change now that we're out of PiP.
                pendingChannelSwitch = false
                Log.d(logTag, "PiP saiu por troca de canal; mantendo Activity ativa e aplicando troca pendente se houver")
                    val urls = pendingStreamUrls
                    if (urls != null) {
                        val tentativa = pendingIndex
                        pendingStreamUrls = null
                        streamUrls = urls
                        currentIndex = tentativa
                        try { channelToken = TokenManager.getInstance(this).tokenStore.getString("channel_token", null) } catch (_: Throwable) { channelToken = null }
                        try { applyChannelToken() } catch (_: Throwable) {}
                        runOnUiThread(PlayerChannelTask(this, 2))
                    }
            } else {
                // If we just returned from PiP normally, avoid immediately finishing the
                // host activity. Only close PiP when the user explicitly dismisses it.
                val hasWindowFocus = try { this.hasWindowFocus() } catch (_: Throwable) { false }
                // Losing window focus at PiP exit is taken as the user closing the PiP window. The
                // player is stopped and released, pipDismissed is set for onStop, and the activity
                // finishes. Keeping focus means the window was expanded back to full screen.
                if (!hasWindowFocus) {
                    // user closed PiP: fully stop and release
                    try {
                        Log.d(logTag, "PiP fechado pelo usuário; parando e liberando player")
                        try { player?.playWhenReady = false } catch (_: Throwable) {}
                        try { player?.stop() } catch (_: Throwable) {}
                        releasePlayer("exitPiPByUser")
                    } catch (_: Throwable) {}
                    pipDismissed = true
                    try { finish() } catch (_: Throwable) {}
                } else {
                    // Normal return from PiP: keep the Activity alive and reattach the player
                    // so playback/UI continue. Resume only if we captured that the player was
                    // playing when we auto-entered PiP.
                    try {
                        // resumeAfterPip was captured in onUserLeaveHint. If playback was paused
                        // then, it stays paused now.
                        if (resumeAfterPip) {
                            player?.playWhenReady = true
                            player?.playWhenReady = true
                        }
                    } catch (_: Throwable) {}
                    Log.d(logTag, "Saiu do PiP; Activity permanece ativa, player reatribuído e retomado=${resumeAfterPip}")
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d(logTag, "onStop: iniciando liberação do player e unbind de Cast listener")
        // After a PiP dismissal there is nothing to resume, so the player is released at once and
        // the watch flush below is skipped.
        if (pipDismissed) {
            // PiP dismissed by user: stop/pause and release player immediately
            try { mainHandler.removeCallbacks(stopPipRunnable) } catch (_: Throwable) {}
            try { player?.playWhenReady = false } catch (_: Throwable) {}
            try { player?.stop() } catch (_: Throwable) {}
            releasePlayer("onStop:pipDismissed")
            CastHelper.unregisterSessionListener(this, castSessionListener)
            Log.d(logTag, "onStop: pipDismissedByUser -> player parado/liberado e listener removido")
            return
        }
        // Flush accumulated minutes if any (non-blocking)
        try {
            mainHandler.removeCallbacks(stopPipRunnable)
            // Only whole minutes are sent. With limitWatchTime the total is capped at 21 minutes
            // including baselineMinutes. Example: accum 7.8 and baseline 18 give toSend 7 and
            // remaining 3, so 3 is posted. A baseline of 21 or more posts nothing. After a post,
            // accumulatedMinutes resets to 0, and any fraction is reset with it.
            val toSend = kotlin.math.floor(accumulatedMinutes).toInt().toDouble()
            Log.d(logTag, "[watch] flush requested: accum=${accumulatedMinutes} (min) baseline=$baselineMinutes capped=$watchCapped")
            // apply limit locally to avoid overfetching
            val sendAdjusted = if (limitWatchTime) {
                val remaining = 21.0 - baselineMinutes
                if (remaining <= 0.0) 0.0 else kotlin.math.min(toSend, remaining)
            } else toSend
            if (sendAdjusted > 0.0) {
                Log.d(logTag, "[watch] posting whole minutes=$sendAdjusted (capped flush)")
                postWatchMinutes(sendAdjusted)
                accumulatedMinutes = 0.0
            } else {
                Log.d(logTag, "[watch] nothing to post (toSend=0)")
            }
        } catch (e: Exception) { }
        // Pausa o player em vez de liberar (para possível retomada no onResume)
        try {
            // Only paused here, not released, so the same player can resume when the activity
            // returns.
            player?.playWhenReady = false
            Log.d(logTag, "onStop: player pausado (não liberado)")
        } catch (t: Throwable) {
            Log.e(logTag, "onStop: erro ao pausar player", t)
        }
        // Cast cleanup
        CastHelper.unregisterSessionListener(this, castSessionListener)
        Log.d(logTag, "onStop: castSessionListener desregistrado")
        // Cast is stopped only when the activity is finishing. A plain stop leaves the session
        // running.
        if (isFinishing) {
            Log.d(logTag, "onStop: Activity finalizando, tentando parar Cast e encerrar sessão")
            try {
                val castContext = CastContext.getSharedInstance(this)
                val session = castContext.sessionManager.currentCastSession
                if (session != null) {
                    val remoteMediaClient = session.remoteMediaClient
                    remoteMediaClient?.stop()
                }
                castContext.sessionManager.endCurrentSession(true)
                Log.d(logTag, "onStop: Cast stop() e endCurrentSession(true) chamados")
            } catch (t: Throwable) {
                Log.e(logTag, "onStop: erro ao finalizar sessão Cast", t)
            }
        } else {
            Log.d(logTag, "onStop: Activity não está finalizando (isFinishing=false)")
        }
    }
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // The WebView route never assigns playerView, so it never auto-enters PiP.
        if (!::playerView.isInitialized) return
        try {
            // Only devices with the picture-in-picture feature can enter PiP
            val pipSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) == true
            // PiP here requires API 26 and the system picture-in-picture feature.
            if (!pipSupported) return

            // Avoid repeatedly entering PiP
            val inPipNow = try { Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode } catch (_: Throwable) { false }
            if (inPipNow) return

            // Capture current play state so we can resume after PiP is dismissed if playback was active
            var wasPlaying = false
            try {
                // Counts as playing if the player is actually playing or only intends to play, for
                // example while buffering. This value decides whether playback resumes on PiP
                // exit.
                wasPlaying = player?.isPlaying == true || (player?.playWhenReady == true)
            } catch (_: Throwable) {}
            resumeAfterPip = wasPlaying

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val builder = PictureInPictureParams.Builder()
                try {
                    val w = playerView.width
                    val h = playerView.height
                    // The aspect ratio follows the view size once it is laid out. Android rejects
                    // PiP ratios outside about 1:2.39 to 2.39:1 with IllegalArgumentException,
                    // which the outer catch logs.
                    if (w > 0 && h > 0) {
                        builder.setAspectRatio(Rational(w, h))
                    }
                } catch (_: Throwable) {}
                enterPictureInPictureMode(builder.build())
            } else {
                @Suppress("DEPRECATION")
                enterPictureInPictureMode()
            }
            Log.d(logTag, "onUserLeaveHint: auto-enter PiP solicitado")
        } catch (t: Throwable) {
            Log.w(logTag, "onUserLeaveHint: falha ao entrar em PiP", t)
        }
    }

}
