/*
 * Looks up each view of a content report row once, when the holder is created, so ContentAdapter3
 * can fill them on every bind without searching again. Each holder also carries its own day,
 * month, year and time formatter, in the device locale, which the adapter uses for the creation
 * date line.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valnoria.iptvmax.R

import java.text.SimpleDateFormat
import java.util.Locale

class ContentViewHolder2(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = view.findViewById(R.id.thumbnailView)
    val titleView: TextView = view.findViewById(R.id.titleView)
    val subtitleView: TextView = view.findViewById(R.id.subtitleView)
    val descriptionView: TextView = view.findViewById(R.id.descriptionView)
    val typeView: TextView = view.findViewById(R.id.typeView)
    val userView: TextView = view.findViewById(R.id.userView)
    val createdView: TextView = view.findViewById(R.id.createdView)
    val statusView: TextView = view.findViewById(R.id.statusView)
    val noteView: TextView = view.findViewById(R.id.noteView)
    val dateFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
}
