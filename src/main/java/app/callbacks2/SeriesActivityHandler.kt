/*
 * Listens for the series screen's bottom navigation, chip groups and swipe-to-refresh. mode
 * chooses which filter a chip change updates: 0 genre, 1 sort order, any other value year.
 * Navigation starts the target activity with no transition and does not finish this one. A chip
 * change writes the chip's tag into the activity and calls applyFilters(true) only when the value
 * differs. A refresh reloads content and schedules DelayedRefreshRunnable eight seconds later.
 */
package app.callbacks2

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.tasks.DelayedRefreshRunnable
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.SeriesActivity

class SeriesActivityHandler(
    private val activity: SeriesActivity,
    private val mode: Int,
) : NavigationBarView.OnItemSelectedListener, ChipGroup.OnCheckedStateChangeListener, SwipeRefreshLayout.OnRefreshListener {
    override fun onNavigationItemSelected(
            item: MenuItem
        ): Boolean {
            // Returning true makes the bar show the item as selected; nav_serie only accepts the
            // selection because this is already the series screen. Unknown ids return false.
            when (item.itemId) {
                R.id.nav_inicio -> {
                    activity.startActivity(Intent(activity, InicioActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                    return true
                }
                R.id.nav_tv -> {
                    activity.startActivity(Intent(activity, CanaisActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                    return true
                }
                R.id.nav_filme -> {
                    activity.startActivity(Intent(activity, FilmesActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                    return true
                }
                R.id.nav_serie -> return true
                R.id.nav_feed -> {
                    activity.startActivity(Intent(activity, FeedActivity::class.java))
                    activity.overridePendingTransition(0, 0)
                    return true
                }
                else -> return false
            }
    }

    override fun onCheckedChanged(group: ChipGroup, list: List<Int>) {
        // O filtro escolhido vem da tag do chip marcado
        when (mode) {
            0 -> {
                // Only the first checked id is read. An empty list means no chip is checked and
                // becomes -1, which skips the lookup.
                val checkedId = if (list.isNotEmpty()) (list[0] as Number).toInt() else -1
                val chip: Chip? = if (checkedId != -1) group.findViewById<Chip>(checkedId) else null
                val selected = chip?.tag?.toString() ?: "Todos"
                if (selected != activity.genreFilter) {
                    activity.genreFilter = selected
                    activity.applyFilters(true)
                }
            }
            1 -> {
                val checkedId = if (list.isNotEmpty()) (list[0] as Number).toInt() else -1
                val chip: Chip? = if (checkedId != -1) group.findViewById<Chip>(checkedId) else null
                // Sem chip marcado, mantém a ordenação atual
                val selected = chip?.tag?.toString() ?: activity.sortOrder
                // Comparing first avoids reapplying filters when the same choice is reported
                // again.
                if (selected != activity.sortOrder) {
                    activity.sortOrder = selected
                    activity.applyFilters(true)
                }
            }
            else -> {
                val checkedId = if (list.isNotEmpty()) (list[0] as Number).toInt() else -1
                val chip: Chip? = if (checkedId != -1) group.findViewById<Chip>(checkedId) else null
                val selected = chip?.tag?.toString() ?: "Todos"
                if (selected != activity.yearFilter) {
                    activity.yearFilter = selected
                    activity.applyFilters(true)
                }
            }
        }
    }

    override fun onRefresh() {
        // The delayed runnable is posted before loading starts, and the Handler is not kept, so
        // this code cannot cancel it if loadContent finishes sooner.
        Handler(Looper.getMainLooper())
            .postDelayed(
                DelayedRefreshRunnable(activity, 28),
                8000L
            )
        activity.loadContent(true)
    }
}
