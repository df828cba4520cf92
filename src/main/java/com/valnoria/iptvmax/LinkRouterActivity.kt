/*
 * Turns an incoming deep link into a details screen. The first path segment picks movie or series
 * details, and the second, which must be an integer, is passed on as the tmdbId extra along with
 * content_type. Any other link shape opens InicioActivity, and a missing link only logs an error
 * and closes.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

/**
 * Rota deep links para as telas de detalhes.
 */
class LinkRouterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val data: Uri? = intent?.data

        if (data == null) {
            Log.e("LinkRouter", "No data in intent")
            finish()
            return
        }

        // Segments after the second are ignored and the type is lowercased, so /Movie/550/x still
        // opens movie details.
        val segments = data.pathSegments ?: emptyList()

        // espera /{type}/{tmdbId}
        if (segments.size >= 2) {
            val type = segments[0].lowercase()
            val tmdbId = segments[1].toIntOrNull()

            if (tmdbId != null) {
                when (type) {
                    "movie" -> {
                        val intent = Intent(this, DetalhesFilmeActivity::class.java)
                        intent.putExtra("content_type", "movie")
                        intent.putExtra("tmdbId", tmdbId)
                        startActivity(intent)
                        finish()
                        return
                    }
                    "tv" -> {
                        val intent = Intent(this, DetalhesSeriesActivity::class.java)
                        // The tv path is handed on as content_type series.
                        intent.putExtra("content_type", "series")
                        intent.putExtra("tmdbId", tmdbId)
                        startActivity(intent)
                        finish()
                        return
                    }
                }
            }
        }

        startActivity(Intent(this, InicioActivity::class.java))
        finish()
    }
}
