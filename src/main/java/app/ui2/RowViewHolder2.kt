package app.ui2

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.iptvmax.R

/**
 * Incoming chat bubble (item_chat_message_in): message text, sender name and time.
 */
class RowViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.titleView)
    val subtitleView: TextView = view.findViewById(R.id.subtitleView)
    val timeView: TextView = view.findViewById(R.id.timeView)
}
