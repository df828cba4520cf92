/*
 * Looks up a cast row's photo and name views once, so ActorAdapter binds without searching the
 * layout again.
 */
package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.valnoria.iptvmax.R
import android.widget.ImageView
import android.widget.TextView

class ActorViewHolder2(view: View) : ViewHolder(view) {
    val poster: ImageView = view.findViewById(R.id.ad_media)
    val name: TextView = view.findViewById(R.id.alert_name)
}
