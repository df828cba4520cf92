/*
 * Holds the views of one channel row and a reference to its MediaListAdapter, and offers a static
 * helper that restyles the row's favorite icon. Views are looked up once at construction, so
 * binding code only sets their content.
 */
package app.ui2

import app.downloads.ui.MediaListAdapter

import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ChannelRowViewHolder(val clickListener: MediaListAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val logoView: ImageView = itemView.findViewById(2131362352)
    val titleView: TextView = itemView.findViewById(2131362855)
    val subtitleView: TextView = itemView.findViewById(2131362828)
    val favoriteIcon: ImageView = itemView.findViewById(2131362351)
    val playButton: Button = itemView.findViewById(2131362002)
    val statusIconView: ImageView = itemView.findViewById(2131362355)
    val detailView: TextView = itemView.findViewById(2131362893)

    companion object {
        // Sets the drawable, the tint and the accessibility description together in both branches,
        // so a recycled holder never keeps the other state's icon; SRC_IN tinting keeps the
        // drawable's shape but paints it entirely in the given color.
        fun updateFavoriteIcon(
            holder: ChannelRowViewHolder,
            activeColor: Int,
            inactiveColor: Int,
            isFavorite: Boolean
        ) {
            val icon = holder.favoriteIcon
            val context = holder.itemView.context

            if (isFavorite) {
                icon.setImageResource(2131231281)
                icon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
                icon.contentDescription = context.getString(2132017340)
            } else {
                icon.setImageResource(2131231282)
                icon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN)
                icon.contentDescription = context.getString(2132017341)
            }


        }
    }
}
