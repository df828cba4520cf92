package app.ui2

/**
 * A row of the comments sheet: a comment at its thread level, or the toggle that shows a
 * comment's replies.
 */
sealed class CommentListItem {
    abstract val level: Int
}
