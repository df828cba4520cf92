package com.valnoria.iptvmax.model

import com.google.firebase.Timestamp

/** One feed post as shown in the feed; built from a post document's "data" map or from the feed cache. */
data class Post(
    val id: String,
    val authorId: String,
    val authorName: String,
    val caption: String,
    val imageUrl: String? = null,
    // "image", "gif" or "video"
    val mediaType: String? = null,
    val videoUrl: String? = null,
    val createdAt: Timestamp? = null,
    val updatedAt: Timestamp? = null,
    val likesCount: Long = 0L,
    val commentsCount: Long = 0L,
    val likedByMe: Boolean = false,
    val edited: Boolean = false,
    // "movie", "series" or "channel" when the post mentions a title or channel
    val mentionType: String? = null,
    val mentionId: String? = null,
    val mentionTitle: String? = null,
    val mentionPosterUrl: String? = null
)
