/*
 * Looks up one row's poster, title, year, info, detail, status and price views, and its single
 * action button, once when the holder is created. Binding code then reuses these references
 * instead of searching the layout again.
 */
package app.ui2

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.iptvmax.R

class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val posterView: ImageView = itemView.findViewById(R.id.poster_order)
    val titleView: TextView = itemView.findViewById(R.id.name_order)
    val yearView: TextView = itemView.findViewById(R.id.year_order)
    val infoView: TextView = itemView.findViewById(R.id.info_order)
    val detailView: TextView = itemView.findViewById(R.id.data)
    val statusView: TextView = itemView.findViewById(R.id.status)
    val priceView: TextView = itemView.findViewById(R.id.price)
    val actionButton: Button = itemView.findViewById(R.id.action_button)
}
