/*
 * Caches a logo image and a label for one row and keeps a reference to the ContentAdapter that
 * created it.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class LogoLabelViewHolder(val listener: ContentAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val logoView: ImageView = itemView.findViewById(2131362354)
    val labelView: TextView = itemView.findViewById(2131362885)
}
