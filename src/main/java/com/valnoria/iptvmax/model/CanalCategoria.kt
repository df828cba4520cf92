package com.valnoria.iptvmax.model

/** A channel category as the channel admin edits it; saved as a map in categoriesData. */
data class CanalCategoria(
    val id: String = "",
    val name: String = "",
    val isAdult: Boolean = false
)
