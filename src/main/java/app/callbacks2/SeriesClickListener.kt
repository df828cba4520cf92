/*
 * Click listener for the series screen: mode 0 opens SearchActivity, and any other mode shows or
 * hides the filter panel and its overlay.
 */
package app.callbacks2

import android.content.Intent
import android.view.View
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.SeriesActivity

class SeriesClickListener(
    private val activity: SeriesActivity,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                activity.startActivity(Intent(activity, SearchActivity::class.java))
            }
            else -> {
                // Alterna a exibição do painel de filtros
                val show = activity.binding.filterPanel.visibility != View.VISIBLE
                activity.binding.filterPanel.visibility = if (show) View.VISIBLE else View.GONE
                activity.binding.filterOverlay.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }
}
