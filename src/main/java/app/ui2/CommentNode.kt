/*
 * Wraps one comment with its nesting level as an entry in the flat comment list.
 */
package app.ui2

import com.valnoria.iptvmax.model.Comment

data class CommentNode(val comment: Comment, override val level: Int) : CommentListItem()
