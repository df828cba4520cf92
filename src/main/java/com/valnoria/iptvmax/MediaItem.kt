package com.valnoria.iptvmax

/**
 * One of the user's content requests as the My requests screen lists it: orderId is the requested
 * title's content id, votes its boosts.
 */
data class MediaItem(
    val title: String,
    val type: String,
    val orderId: Long,
    val orderStatus: String,
    val orderTimestamp: Long,
    val votes: Long
)
