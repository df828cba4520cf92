/*
 * Keeps the footer's text view together with its owning CommentAdapter2.
 */
package app.ui2

import android.view.View
import android.widget.TextView

import com.valnoria.iptvmax.R

class FooterViewHolder(val owner: CommentAdapter2, view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    val label: TextView = view.findViewById(R.id.footerText)
}
