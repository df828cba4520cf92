/*
 * Caches a single placeholder view and keeps the ContentListAdapter that owns the row.
 */
package app.ui2

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(val listener: ContentListAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val placeholderView: View = itemView.findViewById(2131362052)
}
