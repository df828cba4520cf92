/*
 * Caches the image and title views of one ContentListAdapter row; the layout must contain both ids
 * or construction fails.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.iptvmax.R

class ImageTextViewHolder(val owner: ContentListAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
	val imageView: ImageView = itemView.findViewById(R.id.group_image)
	val titleView: TextView = itemView.findViewById(R.id.group_title)
}
