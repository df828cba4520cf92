package com.valnoria.iptvmax.model

/** A channel category as the viewer screens show it. */
data class ChannelCategory(
    val id: String,
    val name: String,
    val isAdult: Boolean = false
)
