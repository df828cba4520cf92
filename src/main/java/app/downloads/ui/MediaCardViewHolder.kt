/*
 * Caches the thumbnail, title and description views of one card, each found by id once; a layout
 * missing any of these ids makes construction throw.
 */
package app.downloads.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.iptvmax.R

class MediaCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = view.findViewById(R.id.item_thumbnail)
    val titleView: TextView = view.findViewById(R.id.item_title)
    val subtitleView: TextView = view.findViewById(R.id.item_description)
}
