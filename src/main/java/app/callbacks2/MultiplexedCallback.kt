/*
 * Serves two screens. It is the bottom navigation listener of the search screen and the
 * pull-to-refresh listener of the ungrouped reports screen. Navigation maps five menu ids to their
 * activities and starts each without a transition animation. A refresh asks the reports screen to
 * load its reports again.
 */
package app.callbacks2

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.MenuItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationBarView
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.SeriesActivity
import com.valnoria.iptvmax.UngroupedReportsActivity
import java.lang.reflect.Constructor
import java.util.concurrent.CountDownLatch

/**
 * One object implements two single-method interfaces. Each method casts target to the type it
 * needs. A target that does not match throws ClassCastException.
 */
class MultiplexedCallback(
    private val target: Any,
    private val kind: Int,
) : NavigationBarView.OnItemSelectedListener,
    SwipeRefreshLayout.OnRefreshListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = target as SearchActivity
        val itemId = item.itemId
        // Each known id starts its activity and returns true, so the bar marks that item as
        // selected. Unknown ids fall through to false, which leaves the selection unchanged.
        when (itemId) {
            R.id.nav_home -> {
                val intent = Intent(activity, InicioActivity::class.java)
                // The search activity is not finished, so each tap adds another activity to the
                // back stack.
                activity.startActivity(intent)
                // Passing 0 for both animations switches screens with no enter or exit transition.
                activity.overridePendingTransition(0, 0)
                return true
            }

            R.id.nav_movies -> {
                val intent = Intent(activity, FilmesActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
                return true
            }

            R.id.nav_series -> {
                val intent = Intent(activity, SeriesActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
                return true
            }

            R.id.nav_subscribe -> {
                val intent = Intent(activity, CanaisActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
                return true
            }

            R.id.nav_feed -> {
                val intent = Intent(activity, FeedActivity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)
                return true
            }

            else -> {}
        }
        return false
    }

    override fun onRefresh() {
        val reportsActivity = target as UngroupedReportsActivity
        reportsActivity.loadReports()
    }
}
