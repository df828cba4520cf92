/*
 * Adapter that turns the flat comment list into rows and binds them. Rows are rebuilt only in
 * refresh(), which ends with a full notifyDataSetChanged, so it must be called again after
 * comments or expandedIds change. View type 1 marks toggle rows (item_comment_replies,
 * FooterViewHolder) and 0 marks comment rows (item_comment, ThreadViewHolder). Toggle clicks go to
 * ClickDispatcher 13. Comment clicks go to CommentActionClickListener kinds 0, 1 and 2 for the
 * like label, the user view and the manage menu.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.ClickDispatcher
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.Comment
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Threaded comments of the comments sheet. comments holds every comment of the post (top-level and
 * replies); refresh() rebuilds rows from it: each top-level comment (level 0), then, when it has
 * replies, its RepliesToggle (level 1) and, while expanded, the replies (level 2).
 */
class CommentAdapter2(val comments: MutableList<Comment>, val fragment: CommentsSheet) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Compared with each comment's authorId to decide whether the manage menu shows; null matches
     * no author.
     */
    var currentUserId: String? = null
    var showLikes = false
    var isAdmin = false

    val items: MutableList<CommentListItem> = mutableListOf()
    /**
     * Ids of top-level comments whose replies are shown. The set survives refresh(), so expanded
     * threads stay open across rebuilds.
     */
    val expandedIds: MutableSet<String> = LinkedHashSet()
    val repliesByParent: MutableMap<String, List<Comment>> = LinkedHashMap()

    /**
     * rows, data, likes and expanded return the same collections as items, comments,
     * repliesByParent and expandedIds.
     */
    val rows: MutableList<CommentListItem> get() = items
    @Suppress("UNCHECKED_CAST")
    val data: MutableList<Any?> get() = comments as MutableList<Any?>
    val likes: Map<String, List<Comment>> get() = repliesByParent
    val expanded: MutableSet<String> get() = expandedIds

    init {
        refresh()
    }

    fun refresh() {
        repliesByParent.clear()
        // Replies keep their order from comments. A reply whose parent is not a top-level comment
        // is grouped but never becomes a row.
        comments.filter { it.parentId != null }.groupBy { it.parentId!! }.forEach { (k, v) -> repliesByParent[k] = v }
        items.clear()
        for (c in comments) {
            if (c.parentId != null) continue
            items.add(CommentNode(c, 0))
            // A comment without replies gets no toggle row. A top-level comment with 3 collapsed
            // replies yields its node plus a toggle reading "Ver respostas (3)"; when expanded it
            // adds 3 level-2 nodes.
            val replies = repliesByParent[c.id] ?: continue
            val open = expandedIds.contains(c.id)
            items.add(RepliesToggle(c.id, replies.size, open))
            if (open) replies.forEach { items.add(CommentNode(it, 2)) }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = if (items[position] is RepliesToggle) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            FooterViewHolder(this, inflater.inflate(R.layout.item_comment_replies, parent, false))
        } else {
            ThreadViewHolder(this, inflater.inflate(R.layout.item_comment, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = items[position]) {
            is RepliesToggle -> {
                val h = holder as FooterViewHolder
                h.label.text = if (row.expanded) "Ocultar respostas" else "Ver respostas (${row.count})"
                h.label.setOnClickListener(ClickDispatcher(13, h, this))
            }
            is CommentNode -> {
                val h = holder as ThreadViewHolder
                val c = row.comment
                // Density converts the 44 dp reply indent to pixels; at density 2.0 the indent is
                // 88 px.
                val density = h.itemView.resources.displayMetrics.density
                // Replies are indented under their parent.
                h.itemView.setPaddingRelative(if (row.level > 0) (44 * density).toInt() else 0, 0, 0, 0)
                h.thumbnail.setImageResource(R.drawable.ic_perm)
                h.titleView.text = c.authorName.ifBlank { "Usuário" }
                val date = c.createdAt?.toDate()
                val time = if (date != null) SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(date) else ""
                // The trim removes the leading separator when there is no date, so an undated
                // edited comment reads just "editado".
                h.subtitleView.text = if (c.edited) "$time • editado".trim(' ', '•') else time
                h.descriptionView.text = c.text
                val likeLabel = if (c.likedByMe) "Curtido" else "Curtir"
                // The count is appended only when showLikes is set and the count is positive, e.g.
                // "Curtido (4)".
                h.typeView.text = if (showLikes && c.likesCount > 0) "$likeLabel (${c.likesCount})" else likeLabel
                h.typeView.setOnClickListener(CommentActionClickListener(this, c, 0))
                h.userView.setOnClickListener(CommentActionClickListener(this, c, 1))
                // Only the author or an admin gets the edit/delete menu.
                val canManage = isAdmin || (currentUserId != null && currentUserId == c.authorId)
                h.statusView.visibility = if (canManage) View.VISIBLE else View.GONE
                h.statusView.setOnClickListener(CommentActionClickListener(this, c, 2))
                h.separator?.visibility = if (row.level == 0) View.VISIBLE else View.GONE
            }
        }
    }
}
