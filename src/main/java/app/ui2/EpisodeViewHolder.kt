/*
 * Holds one episode row's poster, title, optional subtitle and progress bar. Only the subtitle is
 * nullable, so a layout without that id still binds.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.valnoria.iptvmax.R
import androidx.recyclerview.widget.RecyclerView.ViewHolder as n0_2

class EpisodeViewHolder(val parent: ContentAdapter, itemView: View) : n0_2(itemView) {
    val posterView: ImageView = itemView.findViewById(R.id.poster)
    val titleView: TextView = itemView.findViewById(R.id.t2026)
    val subtitleView: TextView? = itemView.findViewById(R.id.dur_ion)
    val progressBar: ProgressBar = itemView.findViewById(R.id.progress)
}
