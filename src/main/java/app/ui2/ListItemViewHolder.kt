/*
 * Caches the poster, text and status views of a list row for its owning ContentAdapter2, looked up
 * once by the item-prefixed ids when the holder is built. Unlike ContentViewHolder2, it has no
 * admin note view and no date formatter.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valnoria.iptvmax.R

class ListItemViewHolder(val owner: ContentAdapter2, view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = view.findViewById(R.id.posterView)
    val titleView: TextView = view.findViewById(R.id.itemTitleView)
    val subtitleView: TextView = view.findViewById(R.id.itemSubtitleView)
    val descriptionView: TextView = view.findViewById(R.id.itemDescriptionView)
    val typeView: TextView = view.findViewById(R.id.itemTypeView)
    val userView: TextView = view.findViewById(R.id.itemUserView)
    val createdView: TextView = view.findViewById(R.id.itemCreatedView)
    val statusView: TextView = view.findViewById(R.id.itemStatusView)
}
