package com.valnoria.iptvmax.model

import com.google.firebase.Timestamp

/** One comment (or reply, when parentId is set) on a feed post. */
data class Comment(
    val id: String,
    val postId: String,
    val authorId: String,
    val authorName: String,
    val text: String,
    val createdAt: Timestamp? = null,
    val parentId: String? = null,
    val likesCount: Long = 0L,
    val likedByMe: Boolean = false,
    val edited: Boolean = false
)
