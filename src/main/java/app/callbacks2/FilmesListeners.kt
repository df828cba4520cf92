/*
 * Routes a movies screen's bottom navigation, filter chips and pull-to-refresh back into
 * FilmesActivity. Navigation starts the other top-level screens without transition animation. A
 * chip change stores the chosen chip's tag in the activity's genreFilter, yearFilter or sortOrder,
 * then calls applyFiltersAndPage with resetPage = true. Refresh reloads the list from scratch and
 * schedules a delayed TaskRunner.
 */
package app.callbacks2

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.tasks.TaskRunner
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.navigation.NavigationBarView
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.SeriesActivity

/**
 * `kind` only selects which chip group `onCheckedChanged` handles: 0 is genre, 1 is year, and any other value is
 * sort order.
 */
class FilmesListeners(
    val activity: FilmesActivity,
    val kind: Int
) : NavigationBarView.OnItemSelectedListener, ChipGroup.OnCheckedStateChangeListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Each target except movies starts its activity and cancels the transition with
     * overridePendingTransition(0, 0). Returning true shows the item as selected, and false for
     * unknown ids leaves the selection unchanged.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.navigation_home -> {
                activity.startActivity(Intent(activity, InicioActivity::class.java))
                activity.overridePendingTransition(0, 0)
                true
            }
            R.id.navigation_feed -> {
                activity.startActivity(Intent(activity, FeedActivity::class.java))
                activity.overridePendingTransition(0, 0)
                true
            }
            // Movies is the current screen, so its item only reports selection and starts nothing.
            R.id.navigation_movies -> {
                true
            }
            R.id.navigation_series -> {
                activity.startActivity(Intent(activity, SeriesActivity::class.java))
                activity.overridePendingTransition(0, 0)
                true
            }
            R.id.navigation_live -> {
                activity.startActivity(Intent(activity, CanaisActivity::class.java))
                activity.overridePendingTransition(0, 0)
                true
            }
            else -> false
        }
    }


    override fun onCheckedChanged(group: ChipGroup, checkedIds: List<Int>) {

        when (kind) {

            /* 0 – Gênero */
            0 -> {
                // Only the first checked id is used. An empty list, as when the group is cleared,
                // becomes View.NO_ID.
                val checkedId = checkedIds.firstOrNull()?.let {
                    (it as Number).toInt()
                } ?: View.NO_ID

                val selectedGenre =
                    if (checkedId != View.NO_ID)
                        group.findViewById<Chip>(checkedId)?.tag?.toString() ?: "Todos"
                    else
                        "Todos"

                // Filters are reapplied, with paging reset, only when the value actually changes,
                // so re-checking the same chip does nothing.
                if (selectedGenre != activity.genreFilter) {
                    activity.genreFilter = selectedGenre
                    activity.applyFiltersAndPage(resetPage = true)
                }
            }

            /* 1 – Ano */
            1 -> {
                val checkedId = checkedIds.firstOrNull()?.let {
                    (it as Number).toInt()
                } ?: View.NO_ID

                val selectedYear =
                    if (checkedId != View.NO_ID)
                        group.findViewById<Chip>(checkedId)?.tag?.toString() ?: "Todos"
                    else
                        "Todos"

                if (selectedYear != activity.yearFilter) {
                    activity.yearFilter = selectedYear
                    activity.applyFiltersAndPage(resetPage = true)
                }
            }

            /* 2 – Ordenação (sort) */
            else -> {
                val checkedId = checkedIds.firstOrNull()?.let {
                    (it as Number).toInt()
                } ?: View.NO_ID

                val newSort =
                    if (checkedId != View.NO_ID)
                        // Unlike genre and year, sort has no default. An empty selection or a
                        // missing tag keeps the current sortOrder, so nothing is reapplied.
                        group.findViewById<Chip>(checkedId)?.tag?.toString() ?: activity.sortOrder
                    else
                        activity.sortOrder

                if (newSort != activity.sortOrder) {
                    activity.sortOrder = newSort
                    activity.applyFiltersAndPage(resetPage = true)
                }
            }

        }
    }

    override fun onRefresh() {
         
        // TaskRunner is posted to the main thread 8000 ms later, however long loadFilmes takes,
        // while loadFilmes itself runs right away with reset = true.
        Handler(
            Looper.getMainLooper()
        ).postDelayed(
            TaskRunner(
                activity,
                23
            ), 8000
        )
        activity.loadFilmes(reset = true)
    }

}
