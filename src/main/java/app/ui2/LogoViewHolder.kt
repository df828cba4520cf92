/*
 * Caches a row's logo image and label text and keeps a reference to its ContentListAdapter.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class LogoViewHolder(val listener: ContentListAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val logoView: ImageView = itemView.findViewById(2131362354)
    val labelView: TextView = itemView.findViewById(2131362885)
}
