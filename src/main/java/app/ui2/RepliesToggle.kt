/*
 * Records a parent comment's reply count and expanded state as an entry in the comment list.
 */
package app.ui2

data class RepliesToggle(val parentId: String, val count: Int, var expanded: Boolean) : CommentListItem() {

    // o nível é sempre 1
    override val level: Int get() = 1

    /**
     * expanded is a var and feeds into the hash, so flipping it changes hashCode.
     */
    override fun hashCode(): Int =
        ((parentId.hashCode() * 31 + count.hashCode()) * 31 + 1) * 31 + expanded.hashCode()

    override fun toString(): String =
        "RepliesToggle(parentId=$parentId, count=$count, level=1, expanded=$expanded)"
}
