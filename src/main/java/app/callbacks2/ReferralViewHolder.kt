/*
 * Holds the two text views of an invite row, found once when the holder is created so binding does
 * not repeat findViewById.
 */
package app.callbacks2

import androidx.recyclerview.widget.RecyclerView.ViewHolder as ItemViewHolder
import android.view.View
import android.widget.TextView
import com.valnoria.iptvmax.R

class ReferralViewHolder(v: View) : ItemViewHolder(v) {
    val referredView: TextView
    val statusView: TextView

    init {
        referredView = v.findViewById<TextView>(R.id.tvReferred)
        statusView = v.findViewById<TextView>(R.id.tvStatus)
    }
}
