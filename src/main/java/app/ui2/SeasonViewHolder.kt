/*
 * Keeps a row's image and two text views, looked up once at construction, together with the
 * adapter passed in as owner.
 */
package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.valnoria.iptvmax.R
import android.widget.ImageView
import android.widget.TextView

class SeasonViewHolder(val owner: SeasonAdapter, view: View) : ViewHolder(view) {
    val poster: ImageView = view.findViewById(R.id.content)
    val title: TextView = view.findViewById(R.id.container)
    val subtitle: TextView = view.findViewById(R.id.cat_image)
}

/** The content-row adapter (ContentAdapter2 mode 1), as this holder names it. */
private typealias SeasonAdapter = ContentAdapter2
