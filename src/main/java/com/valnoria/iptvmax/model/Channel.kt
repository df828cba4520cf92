package com.valnoria.iptvmax.model

import java.io.Serializable

/** A live channel as the viewer screens show it, parsed from the channels config; passed as the "canal" extra. */
data class Channel(
    val id: String,
    val name: String,
    val logoUrl: String?,
    val streamUrls: List<String>,
    val categoryId: String,
    val categoryName: String,
    val isPremium: Boolean,
    val isAvailable: Boolean,
    val isAdult: Boolean = false
) : Serializable
