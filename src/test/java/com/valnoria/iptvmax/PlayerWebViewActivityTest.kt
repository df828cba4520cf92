/*
 * Checks how PlayerWebViewActivity picks between a WebView embed and a VideoView by URL, filters
 * requests through its WebViewClient, refuses popups and tears the page down when it closes.
 * launch builds the activity with only a url extra. request fakes a sub-frame GET so that
 * shouldInterceptRequest and shouldOverrideUrlLoading can be called directly. Results are read
 * through Robolectric shadows of the WebView, VideoView and dialog, with no rendering.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerWebViewActivityTest {
    private fun launch(url: String): PlayerWebViewActivity =
        Robolectric.buildActivity(PlayerWebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayerWebViewActivity::class.java).putExtra("url", url)).setup().get()

    /**
     * A minimal GET that is not for the main frame, with no headers, redirect or gesture; only
     * getUrl differs between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun embedsPageInIframeAndBlocksAdHosts() {
        val activity = launch("https://player.example/embed?v=1&a=2")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val webView = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        // The embed URL is written into an iframe src with & escaped as &amp;, so the query
        // survives HTML parsing.
        assertTrue(page.data, page.data.contains("<iframe src='https://player.example/embed?v=1&amp;a=2'"))

        // Ad hosts from the list (and their subdomains) get an empty answer; others load.
        val client = shadowOf(webView).webViewClient
        val blocked = client.shouldInterceptRequest(webView, request("https://pagead2.googlesyndication.com/ad.js"))
        // A blocked host gets a non-null response whose data stream is null, which is an empty
        // body. A null response for the player host means the WebView loads it as usual, and false
        // from shouldOverrideUrlLoading keeps navigation inside the WebView.
        assertNotNull(blocked)
        assertNull(blocked!!.data)
        assertNull(client.shouldInterceptRequest(webView, request("https://player.example/video.m3u8")))
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://player.example/next")))

        // The loading dialog stays at least 7 s.
        StartSupport.run(7500)
        // 7.5 s is past the 7 s minimum, so by now the dialog has been dismissed.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun playsStreamHostInVideoViewAndClosesWithoutUrl() {
        val activity = launch("https://cdn.stream.example/live/1.mp4")
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as FrameLayout
        // The stream host is played natively: the content root is a FrameLayout whose first child
        // is the VideoView, and it holds the URL unchanged.
        val video = root.getChildAt(0) as VideoView
        assertEquals("https://cdn.stream.example/live/1.mp4", shadowOf(video).videoURIString)

        // With no url extra the activity is already finishing when setup returns.
        val none = Robolectric.buildActivity(PlayerWebViewActivity::class.java).setup().get()
        assertTrue(none.isFinishing)
    }

    @Test
    fun refusesPopupsAndBackClosesThePlayerReleasingThePage() {
        val controller = Robolectric.buildActivity(PlayerWebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PlayerWebViewActivity::class.java).putExtra("url", "https://player.example/embed")).setup()
        val activity = controller.get()
        val webView = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // A page's window.open gets no new window: the chrome client refuses it.
        assertFalse(webView.settings.javaScriptCanOpenWindowsAutomatically)
        // onCreateWindow returning false tells the WebView that no window was created.
        assertFalse(shadowOf(webView).webChromeClient.onCreateWindow(webView, false, false, null))

        // Back leaves the player, and its page is blanked and the WebView destroyed.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        // The lifecycle is run to destroy before the WebView is checked, because the blank load
        // and destroy are asserted only after it.
        controller.pause().stop().destroy()
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }
}
