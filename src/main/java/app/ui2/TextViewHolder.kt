/*
 * Caches a row's title, subtitle and status text views once at construction; the inflated layout
 * must contain all three ids.
 */
package app.ui2

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val titleView: TextView = itemView.findViewById(2131362853)
    val subtitleView: TextView = itemView.findViewById(2131362883)
    val statusView: TextView = itemView.findViewById(2131362874)
}
