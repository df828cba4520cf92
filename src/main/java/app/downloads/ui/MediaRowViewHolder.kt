/*
 * Caches the views of one row, each found by id once when the holder is built, so binding reuses
 * them without further lookups.
 */
package app.downloads.ui

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.iptvmax.R

class MediaRowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = view.findViewById(R.id.item_thumbnail)
    val titleView: TextView = view.findViewById(R.id.item_title)
    val subtitleView: TextView = view.findViewById(R.id.item_subtitle)
    /**
     * Each property is non-null, so a layout lacking this or any later id makes construction throw
     * a NullPointerException.
     */
    val progressBar: ProgressBar = view.findViewById(R.id.item_progress)
    val menuButton: ImageButton = view.findViewById(R.id.item_menu_button)
    val actionButton: Button = view.findViewById(R.id.item_action_button)
    val secondaryActionButton: Button = view.findViewById(R.id.item_secondary_action_button)
    val tertiaryActionButton: Button = view.findViewById(R.id.item_tertiary_action_button)
}
