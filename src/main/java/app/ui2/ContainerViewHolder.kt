/*
 * Holds one list row for a ContentListAdapter and keeps a direct reference to its playerContainer
 * view.
 */
package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.iptvmax.R

// ViewHolder for player container
class ContainerViewHolder(val owner: ContentListAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
		val container: View = itemView.findViewById(R.id.playerContainer)
	}
