/*
 * Feeds a list of strings to a spinner-style ArrayAdapter, drawing one row in bold with a
 * highlight color and background and drawing the rest in normal style. The closed view always
 * highlights selectedPosition. The dropdown highlights highlightedPosition while highlightEnabled
 * is true and falls back to selectedPosition otherwise.
 */
package app.ui2

import com.valnoria.iptvmax.PlayerChannelActivity

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.util.ArrayList

class ChannelSelectAdapter(
    activity: PlayerChannelActivity,
    val items: ArrayList<String>
) : ArrayAdapter<String?>(activity, 2131558645, items) {

    /**
     * With the defaults, before any change, the closed view highlights item 0 while the open
     * dropdown highlights item 1.
     */
    var selectedPosition = 0
    var highlightedPosition = 1
    var highlightEnabled = true

    fun bindItemView(
        position: Int,
        existingView: View?,
        parent: ViewGroup?,
        featuredPosition: Int
    ): View {
        // Reuses the recycled row when one is given; because both branches below reset color,
        // background and typeface, a reused view never carries the previous row's styling.
        val view: View = existingView ?:
            LayoutInflater.from(context).inflate(2131558645, parent, false)

        val itemView = view.findViewById<TextView>(2131362739)

        itemView.text = items[position]

        val highlightColor = ContextCompat.getColor(context, 2131099725)
        val normalColor = ContextCompat.getColor(context, 2131099682)

        if (position == featuredPosition) {

            itemView.setTextColor(highlightColor)
            itemView.setBackgroundResource(2131231457)
            itemView.setTypeface(null, Typeface.BOLD)

        } else {

            itemView.setTextColor(normalColor)
            itemView.setBackgroundResource(2131231456)
            itemView.setTypeface(null, Typeface.NORMAL)

        }

        return view
    }

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {

        return if (highlightEnabled) bindItemView(
            position,
            convertView,
            parent,
            highlightedPosition
        ) else bindItemView(position, convertView, parent, selectedPosition)

    }


    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {

        return bindItemView(position, convertView, parent, selectedPosition)

    }
}
