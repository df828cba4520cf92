package com.valnoria.iptvmax.model

/** A channel as the channel admin edits it; saved as a map in channelsData. */
data class Canal(
    val id: String = "",
    val idApi: String? = null,
    val name: String? = null,
    val logoUrl: String? = null,
    val streamUrls: List<String> = emptyList(),
    val categoryId: String = "",
    val categoryName: String = "",
    val isPremium: Boolean = false,
    val isAvailable: Boolean = true,
    val usarExoplayer: Boolean = false,
    val isFavorito: Boolean = false,
    // every caller passes null
    val extra: String? = null,
    val isAdult: Boolean = false
)
