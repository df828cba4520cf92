/*
 * Plays the URL passed in the "url" extra full screen, either natively or inside a WebView. URLs
 * that contain a particular host string go to a VideoView with media controls. Any other URL is
 * HTML-escaped and placed in a generated iframe page, which loads in a WebView that uses
 * AdBlockWebViewClient. Before either path, onCreate reads a domain set from the "multi.txt" asset
 * into blockedDomains and shows a loading dialog for at least minDisplayMillis. onDestroy tears
 * down the WebView if one was created.
 */
package com.valnoria.iptvmax

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import app.callbacks2.AdBlockWebViewClient
import app.view.MultiTypeHolder as LoadingDialog
import androidx.appcompat.app.AppCompatActivity as BaseActivity

class PlayerWebViewActivity : BaseActivity() {
    companion object { const val DEFAULT_STATE = 0 }

    /**
     * Created before super.onCreate, and dismissed later by a delayed post on the decor view.
     */
    lateinit var loadingDialog: LoadingDialog
    private var startTime: Long = 0
    private val minDisplayMillis = 7000L  // tempo mínimo em ms (7s)

    private var webView: WebView? = null
    var blockedDomains: Set<String>? = null

    /**
     * On API 30 and above, bars swiped into view reappear only briefly. Older versions use the
     * deprecated immersive-sticky flags instead. Both branches call this after setContentView.
     */
    private fun hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        loadingDialog = LoadingDialog(this, 23)
        super.onCreate(savedInstanceState)

        // Without the extra, the activity finishes before the dialog is shown; return finish()
        // returns Unit from onCreate.
        val url = intent.getStringExtra("url") ?: return finish()

        loadingDialog.showDialog("Carregando...")
        startTime = System.currentTimeMillis()

        // Carrega a lista de domínios bloqueados dos assets
        fun loadBlockedDomainsFromAssets(context: Context): Set<String> {
            val adBlockedDomains = mutableSetOf<String>()
            // Takes the text between a leading "||" and the first "^":
            // "||ads.example^$third-party" gives "ads.example". Lines without that prefix are
            // skipped, and the set drops duplicates. A missing asset makes open throw an
            // IOException inside onCreate.
            context.assets.open("multi.txt").bufferedReader().useLines { lines ->
                lines.forEach { linha ->
                    if (linha.startsWith("||")) {
                        val dominio = linha.removePrefix("||").substringBefore("^")
                        adBlockedDomains.add(dominio)
                    }
                }
            }
            Log.i("AdBlock", "Domínios bloqueados carregados: ${adBlockedDomains.size}")
            return adBlockedDomains
        }
        blockedDomains = loadBlockedDomainsFromAssets(this)

        // A plain substring test, so the host string matches anywhere in the URL, including its
        // path or query.
        if (url.contains("cdn.stream.example")) {
            val videoView = VideoView(this)
            val container = FrameLayout(this)
            container.addView(videoView)
            setContentView(container)

            hideSystemUi()
            videoView.setVideoURI(Uri.parse(url))
            val controller = MediaController(this).apply {
                setAnchorView(videoView)
            }
            videoView.setMediaController(controller)
            // Playback starts only once the media is prepared, and it plays once without looping.
            videoView.setOnPreparedListener { mp ->
                mp.isLooping = false
                videoView.start()
            }
        } else {
            // Build the HTML page dynamically
            val safeUrl = TextUtils.htmlEncode(url)
            // htmlEncode turns quotes, ampersands and angle brackets into entities, so a quote in
            // the URL stays inside the single-quoted src value.
            val html = """
                <html><body style='margin:0;padding:0;'><iframe src='$safeUrl' width='100%' height='100%' frameborder='0' allowfullscreen></iframe></body></html>
            """.trimIndent()


            webView = WebView(this)
            setContentView(webView)
            hideSystemUi()

            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.domStorageEnabled = true
            webView?.settings?.mediaPlaybackRequiresUserGesture = false
            webView?.webChromeClient = WebChromeClient()

            // WebViewClient com bloqueio via blockedDomains
            webView?.webViewClient = AdBlockWebViewClient(this)

            // A null base URL gives the page an about:blank origin; the iframe then loads the real
            // address.
            webView?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }

        // Garante tempo mínimo de exibição
        val elapsed = System.currentTimeMillis() - startTime
        // If setup took 1200 ms, remaining is 5800, so the dialog closes 5800 ms later; after 7000
        // ms or more the delay is clamped to 0.
        val remaining = minDisplayMillis - elapsed
        val delay = if (remaining > 0) remaining else 0

        // Runs on the main thread once the delay passes, whether or not the video or page has
        // finished loading.
        window.decorView.postDelayed({
            loadingDialog.dismissLoadingDialog()
        }, delay)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Loading about:blank first stops page media before the view is destroyed. Setting the
        // field to null afterwards keeps later code from touching a destroyed WebView.
        webView?.apply {
            loadUrl("about:blank")
            stopLoading()
            clearHistory()
            removeAllViews()
            destroy()
        }
        webView = null
    }
}
