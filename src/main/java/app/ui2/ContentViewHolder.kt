/*
 * Holds one content row's views and sends taps on the row to a listener built with this holder,
 * the row view and the adapter.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.callbacks2.MultiClickListener
import app.downloads.ui.MediaListAdapter
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.ContentItem
import androidx.recyclerview.widget.RecyclerView.ViewHolder as n0_2

class ContentViewHolder(val onItemClick: MediaListAdapter, itemView: View) : n0_2(itemView) {

    val titleView: TextView = itemView.findViewById(R.id.t2026)
    val subtitleView: TextView = itemView.findViewById(R.id.durat)
    val yearView: TextView = itemView.findViewById(R.id.year)
    val posterView: ImageView = itemView.findViewById(R.id.poster)

    var item: ContentItem? = null

    init {
        // Registered once in init, so the same listener serves every item this holder is later
        // bound to.
        itemView.setOnClickListener(MultiClickListener(this, 9, itemView, onItemClick))
    }
}
