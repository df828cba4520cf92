/*
 * Holds the views of an outgoing chat row: the message text, its time, and an optional status view
 * that CommentAdapter uses for receipt ticks.
 */
package app.ui2

import android.view.View
import android.widget.TextView

import com.valnoria.iptvmax.R

class OwnCommentViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

    val messageView : TextView = view.findViewById(R.id.chatMessageText)

    val timeView : TextView = view.findViewById(R.id.timeView)

    // pode faltar no layout
    val checkView : TextView? = view.findViewById(R.id.statusView)
}
