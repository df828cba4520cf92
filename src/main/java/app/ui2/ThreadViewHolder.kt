/*
 * Caches the thumbnail and text views of a thread row for its owning CommentAdapter2, looked up
 * once when the holder is built. The separator is nullable because findViewById returns null when
 * the layout lacks that id, so callers must check it before use.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valnoria.iptvmax.R

class ThreadViewHolder(val owner: CommentAdapter2, view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = view.findViewById(R.id.threadThumbnailView)
    val titleView: TextView = view.findViewById(R.id.threadTitleView)
    val subtitleView: TextView = view.findViewById(R.id.threadSubtitleView)
    val descriptionView: TextView = view.findViewById(R.id.threadDescriptionView)
    val typeView: TextView = view.findViewById(R.id.threadTypeView)
    val userView: TextView = view.findViewById(R.id.threadUserView)
    val statusView: TextView = view.findViewById(R.id.threadStatusView)
    val separator: View? = view.findViewById(R.id.separator)
}
