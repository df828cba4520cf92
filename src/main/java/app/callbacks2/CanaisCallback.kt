/*
 * Handles bottom-navigation taps, pull-to-refresh and category chip changes for the channels
 * screen of CanaisActivity. Navigation starts another activity with no transition. Refresh reloads
 * data at once and posts a delayed runnable. Chip changes rewrite the activity's selectedCategory,
 * query and canais fields and then call applyFilters. For adult categories, the premiumEnabled and
 * adultContentEnabled flags choose between blocking, showing a confirmation overlay, or filtering
 * directly.
 */
package app.callbacks2

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.tasks.DelayedRefreshRunnable
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.navigation.NavigationBarView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.SeriesActivity

class CanaisCallback(val activity: CanaisActivity) : NavigationBarView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener,
    ChipGroup.OnCheckedStateChangeListener {
    /**
     * Returns true for the four known destinations so the bar keeps the tapped item selected, and
     * false for any other id.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_inicio -> {
                activity.startActivity(Intent(activity, InicioActivity::class.java))
                // Passing 0 for both animations switches screens with no transition.
                activity.overridePendingTransition(0, 0)
                return true
            }
            R.id.nav_music -> {
                activity.startActivity(Intent(activity, FeedActivity::class.java))
                activity.overridePendingTransition(0, 0)
                return true
            }
            R.id.nav_live -> {
                activity.startActivity(Intent(activity, FilmesActivity::class.java))
                activity.overridePendingTransition(0, 0)
                return true
            }
            // Returning true without starting anything keeps this tab selected and avoids pushing
            // another copy of the current screen.
            R.id.nav_personalizar -> return true // já está na tela
            R.id.nav_riot -> {
                activity.startActivity(Intent(activity, SeriesActivity::class.java))
                activity.overridePendingTransition(0, 0)
                return true
            }
            else -> return false
        }
    }

    /**
     * Data is reloaded right away, while the runnable posted on the main looper runs 8000 ms
     * later, regardless of when loadData finishes.
     */
    override fun onRefresh() {
        var handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            DelayedRefreshRunnable(
                activity,
                21
            ),
            8000
        )
        activity.loadData()
    }

    override fun onCheckedChanged(group: ChipGroup, list: List<Int>) {
        val selectedId = if (list.isNotEmpty()) (list[0] as Number).toInt() else -1
        val selectedChip: TextView? = if (selectedId != -1) group.findViewById<Chip>(
            selectedId
        ) else null
        val selectedName = selectedChip?.text?.toString() ?: "Todos"
        // Reselecting the category that is already active does nothing, so repeated events don't
        // refilter or reshow the overlay.
        if (selectedName != activity.selectedCategory) {
            val category = if (selectedName != "Todos") activity.categories.firstOrNull { it.name == selectedName } else null
            val categoryId = category?.id
            val isAdultCat = category?.isAdult
            Log.d("CanaisActivityLog", "chipChanged: selected='" + selectedName + "', selectedCategoryId=" + categoryId + ", isAdultCat=" + isAdultCat + ", premium=" + activity.premiumEnabled + ", adultConfirmed=" + activity.adultContentEnabled)
            if (category != null && category.isAdult) {
                if (!activity.premiumEnabled) {
                    Log.d("CanaisActivityLog", "chipChanged: block adult category for non-premium user")
                    Toast.makeText(activity, "Apenas usuários premium e maiores de idade podem acessar esta categoria.", 1).show()
                    val firstChip = group.getChildAt(0) as? Chip
                    firstChip?.isChecked = true
                    (activity.binding.adultOverlay as LinearLayout).visibility = 8
                    activity.selectedCategory = "Todos"
                    activity.query = null
                    activity.canais = activity.allCanais
                    activity.applyFilters()
                    return
                }
                // Adult category needs confirmation before the filter is applied
                if (!activity.adultContentEnabled) {
                    // Selection and query are stored now, but canais is not refiltered in this
                    // branch. The overlay button's listener receives the chosen name and category.
                    activity.selectedCategory = selectedName
                    activity.query = category.id
                    Log.d("CanaisActivityLog", "chipChanged: show adult gate overlay")
                    (activity.binding.adultOverlay as LinearLayout).visibility = 0
                    (activity.binding.adultButton as Button).setOnClickListener(
                        MultiClickListener(
                            activity,
                            0,
                            selectedName,
                            category
                        )
                    )
                    return
                }
            } else {
                Log.d("CanaisActivityLog", "chipChanged: leaving adult or non-adult category, hide overlay")
                (activity.binding.adultOverlay as LinearLayout).visibility = 8
            }
            activity.selectedCategory = selectedName
            val id = category?.id
            activity.query = id
            val categoryName = category?.name ?: "Todos"
            Log.d("CanaisActivityLog", "chipChanged: apply filter for categoryId=" + id + " ('" + categoryName + "')")
            activity.canais = if (activity.query == null) activity.allCanais else activity.allCanais.filter { it.categoryId == activity.query }
            activity.applyFilters()
        }
    }
}
