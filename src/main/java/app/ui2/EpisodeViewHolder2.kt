/*
 * Looks up an episode row's image, two texts, three buttons and progress indicator once per
 * holder, for EpisodeAdapter2.
 */
package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.valnoria.iptvmax.R
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator

class EpisodeViewHolder2(view: View) : ViewHolder(view) {
    val poster: ImageView = view.findViewById(R.id.cat_name)
    val title: TextView = view.findViewById(R.id.view_video_item)
    val subtitle: TextView = view.findViewById(R.id.btn_user_tab_watch)
    val playButton: MaterialButton = view.findViewById(R.id.btn_category_tab_payperview_close)
    val downloadButton: MaterialButton = view.findViewById(R.id.btn_cancel_multi_download)
    val reportButton: MaterialButton = view.findViewById(R.id.btn_download)
    /**
     * This is nullable so a layout without the view still binds. The other lookups are non-null
     * types, so a missing view there fails as soon as the holder is built.
     */
    val progressIndicator: CircularProgressIndicator? = view.findViewById(R.id.cat_id)
}
