/*
 * Handles clicks on the live player's controls by mode. Mode 0 builds a fresh dialog listing one
 * row per entry of streamUrls, each row carrying a DialogClickHandler with its index. Every other
 * mode goes through the back-press dispatcher.
 */
package app.callbacks2

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valnoria.iptvmax.PlayerChannelActivity

/**
 * Live player buttons. Mode 0 (settings) lists the channel's servers in a dialog; picking one
 * plays it (DialogClickHandler mode 1). Any other mode (back) closes the player.
 */
class ControlClickListener(
    private val activity: PlayerChannelActivity,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val dialog = Dialog(activity)
                dialog.setTitle("Servidores")
                val list = LinearLayout(activity)
                list.orientation = LinearLayout.VERTICAL
                list.setPadding(32, 32, 32, 32)
                activity.streamUrls.forEachIndexed { index, _ ->
                    val row = TextView(activity)
                    // Rows are numbered from 1 for display while index stays 0-based, so with
                    // currentIndex 1 the second row reads Servidor 2 (atual).
                    row.text = if (index == activity.currentIndex) "Servidor ${index + 1} (atual)" else "Servidor ${index + 1}"
                    row.textSize = 18f
                    row.setPadding(16, 24, 16, 24)
                    row.setOnClickListener(DialogClickHandler(dialog, activity, index))
                    list.addView(row)
                }
                dialog.setContentView(list)
                dialog.show()
            }
            else -> activity.onBackPressedDispatcher.onBackPressed()
        }
    }
}
