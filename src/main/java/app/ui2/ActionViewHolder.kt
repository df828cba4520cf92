package app.ui2

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ContentAdapter
import com.valnoria.iptvmax.R

/**
 * Some IDs back different properties than in SimpleViewHolder: here meta reads year_order, the
 * premium badge type_requested, note info_order, lastRequest data and status status. The layout
 * must also contain all three buttons.
 */
class ActionViewHolder(val adapter: ContentAdapter,
                       view: View
) : RecyclerView.ViewHolder(view) {
    val poster: ImageView = itemView.findViewById(R.id.poster_order)
    val title: TextView = itemView.findViewById(R.id.name_order)
    val meta: TextView = itemView.findViewById(R.id.year_order)
    val premiumBadge: TextView = itemView.findViewById(R.id.type_requested)
    val note: TextView = itemView.findViewById(R.id.info_order)
    val lastRequest: TextView = itemView.findViewById(R.id.data)
    val status: TextView = itemView.findViewById(R.id.status)
    val primaryButton: Button = itemView.findViewById(R.id.btn_aprovar)
    val secondaryButton: Button = itemView.findViewById(R.id.btn_negar)
    val tertiaryButton: Button = itemView.findViewById(R.id.btn_cancelar)
}
