/*
 * Caches a channel row's name, logo and action button, and keeps the owning ContentAdapter2, which
 * binding passes to the action button's click dispatcher.
 */
package app.ui2

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ChannelViewHolder(val adapter: ContentAdapter2, view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = itemView.findViewById(2131362966)
    val logoView: ImageView = itemView.findViewById(2131362365)
    val actionButton: ImageButton = itemView.findViewById(2131361956)
}
