package com.valnoria.iptvmax.model

import java.io.Serializable

/**
 * One catalogue entry (movie or series), as parsed by Gson from the catalogue JSON and passed
 * between screens as the "content_item" extra. Every field has a default, so Gson finds the
 * no-argument constructor and a field missing from the JSON keeps its default.
 */
data class ContentItem(
    val id: String = "",
    val tmdbId: Int = 0,
    val title: String = "",
    val overview: String = "",
    val posterPath: String = "",
    val backdropPath: String = "",
    // "movie", or "tv"/"series" for a series
    val type: String = "movie",
    val viewingLink: String? = null,
    val views: Int = 0,
    val addedAt: String = "",
    val isPremium: Boolean = false,
    val isKids: Boolean = false,
    // release year as text, e.g. "2019"
    val ano: String? = null,
    val genres: List<String>? = null
) : Serializable
