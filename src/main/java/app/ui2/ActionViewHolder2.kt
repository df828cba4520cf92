/*
 * Caches a title, a subtitle and two image buttons from a row view once at construction, and keeps
 * the owning MediaListAdapter so that click handlers can reach it.
 */
package app.ui2

import app.downloads.ui.MediaListAdapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ActionViewHolder2(val clickListener: MediaListAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(2131362965)
    val subtitleView: TextView = itemView.findViewById(2131362964)
    val leftButton: ImageButton = itemView.findViewById(2131361955)
    val rightButton: ImageButton = itemView.findViewById(2131361953)
}
