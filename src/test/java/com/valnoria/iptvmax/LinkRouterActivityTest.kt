/*
 * Checks the deep-link router under Robolectric. Each call to open builds LinkRouterActivity from
 * a VIEW intent that carries a URL, runs only onCreate, and returns the first activity it started.
 * Movie and tv paths with a numeric id are expected to reach the matching details screen with
 * content_type and tmdbId extras. A non-numeric id is expected to fall back to the home screen.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkRouterActivityTest {
    private fun open(link: String): Intent {
        val activity = Robolectric.buildActivity(LinkRouterActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get()
        // The callers read component from this intent straight away, so a router that started
        // nothing ends the test with a null-pointer error rather than a failed assertion.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun movieAndSeriesLinksOpenTheirDetailsAndOthersGoHome() {
        val movie = open("https://app.example/movie/603")
        assertEquals(DetalhesFilmeActivity::class.java.name, movie.component!!.className)
        // The path segment "tv" is expected to become the content_type "series", not "tv".
        assertEquals(listOf("movie", 603), listOf(movie.getStringExtra("content_type"), movie.getIntExtra("tmdbId", 0)))

        val series = open("https://app.example/tv/1399")
        assertEquals(DetalhesSeriesActivity::class.java.name, series.component!!.className)
        assertEquals(listOf("series", 1399), listOf(series.getStringExtra("content_type"), series.getIntExtra("tmdbId", 0)))

        assertEquals(InicioActivity::class.java.name, open("https://app.example/movie/abc").component!!.className)
    }
}
