/*
 * Caches the poster, title, subtitle and time views of a media row, looked up once when the holder
 * is built, along with its owning MediaListAdapter.
 */
package app.ui2

import app.downloads.ui.MediaListAdapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valnoria.iptvmax.R

class RowViewHolder(val owner: MediaListAdapter, view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById(R.id.posterView)
    val titleView: TextView = view.findViewById(R.id.titleView)
    val subtitleView: TextView = view.findViewById(R.id.subtitleView)
    val timeView: TextView = view.findViewById(R.id.timeView)
}
