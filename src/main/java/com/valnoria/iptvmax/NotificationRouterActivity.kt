/*
 * Routes an incoming notification intent to a destination screen and then closes itself. onCreate
 * reads the extras and checks, in order, for an external link, the premium action, a missing
 * content id and finally content details. An OPEN_LINK with a blank url therefore falls through to
 * the later checks. Detail and home screens are picked by class name, with TV variants when
 * isTelevision reports a television UI mode, and any exception while routing is logged while the
 * finally block still finishes the activity.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.valnoria.iptvmax.model.ContentItem
import androidx.appcompat.app.AppCompatActivity as j

/**
 * Encaminha a notificação recebida para a tela adequada: link externo, Premium ou detalhes do conteúdo.
 */
class NotificationRouterActivity : j() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val extras      = intent.extras
            // action prefers the action extra, then the intent's own action, then empty.
            val action      = intent.getStringExtra("action") ?: intent.action ?: ""
            val mediaType   = intent.getStringExtra("mediaType")?.lowercase() ?: ""
            // contentId falls back to the tmdbId extra; a non-numeric value such as abc gives null
            // and sends the user home.
            val contentId   = (intent.getStringExtra("contentId") ?: intent.getStringExtra("tmdbId") ?: "").toIntOrNull()
            val title       = intent.getStringExtra("title") ?: "Conteúdo"
            val url         = intent.getStringExtra("url")

            Log.d("Router", "action=$action mediaType=$mediaType contentId=$contentId title=$title url=$url extras=$extras")

            when {
                // ── Link externo ───────────────────────────────────────────
                action == "OPEN_LINK" && !url.isNullOrBlank() -> {
                    val browserIntent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(browserIntent)
                    finish()
                }

                // ── Tela Premium ──────────────────────────────────────────────
                action == "OPEN_PREMIUM" -> {
                    startActivity(Intent(this, PremiumActivity::class.java))
                    finish()
                }

                // ── Sem ID de conteúdo: abre a tela inicial ─────────────────
                contentId == null -> {
                    launchTarget()
                }

                // ── Conteúdo por tmdbId ─────────────────────────────────
                else -> {
                    // mediaType was lowercased, so TV counts as series; any other value, including
                    // empty, is treated as movie.
                    val contentType = if (mediaType == "tv" || mediaType == "series") "series" else "movie"
                    val streamUrl = if (contentType == "movie")
                        "https://cdn.streamhost.example/movie/$contentId.mp4"
                    else
                        "https://cdn.streamhost.example/tv/$contentId"
                    // The item carries the id, title, type and a stream link built from the id;
                    // every other field is empty, zero or false.
                    val item = ContentItem(
                        id          = contentId.toString(),
                        tmdbId      = contentId,
                        title       = title,
                        overview    = "",
                        posterPath  = "",
                        backdropPath = "",
                        type        = contentType,
                        viewingLink = streamUrl,
                        views       = 0,
                        addedAt     = "",
                        isPremium   = false,
                        isKids      = false
                    )
                    if (contentType == "movie") {
                        // The target class is loaded by name; if it cannot be found, Class.forName
                        // throws ClassNotFoundException, which the catch logs before finally
                        // closes the activity.
                        val detIntent = Intent(this, Class.forName(
                            if (isTelevision()) "com.valnoria.cineeplay.tv.TvMovieDetailsActivity"
                            else "com.valnoria.iptvmax.DetalhesFilmeActivity"
                        ))
                        detIntent.putExtra("content_item", item)
                        detIntent.putExtra("content_type", contentType)
                        startActivity(detIntent)
                    } else {
                        val detIntent = Intent(this, Class.forName(
                            if (isTelevision()) "com.valnoria.cineeplay.tv.TvSeriesDetailsActivity"
                            else "com.valnoria.iptvmax.DetalhesSeriesActivity"
                        ))
                        detIntent.putExtra("content_item", item)
                        detIntent.putExtra("content_type", contentType)
                        startActivity(detIntent)
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("Router", "Failed to route notification", e)
        } finally {
            finish()
        }
    }

    /**
     * Opens the TV or phone home screen in a new task, clearing any activities above an existing
     * instance of it.
     */
    fun launchTarget() {
        val isTv = isTelevision()
        val cls = if (isTv) "com.valnoria.cineeplay.tv.TvHomeActivity" else "com.valnoria.iptvmax.InicioActivity"
        val intent = Intent(this, Class.forName(cls))
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Any error while querying the UI mode, including a failed cast, is treated as not a
     * television.
     */
    fun isTelevision(): Boolean = try {
        val uiModeManager = getSystemService(android.content.Context.UI_MODE_SERVICE) as android.app.UiModeManager
        uiModeManager.currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
    } catch (_: Throwable) { false }
}
