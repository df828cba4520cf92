/*
 * Handles the home screen's bottom navigation bar and its pull-to-refresh gesture. A selected item
 * id is compared against fixed ids: one keeps the current screen, four each open another screen
 * without a transition animation, and any other id is refused. A refresh schedules a delayed task
 * on the main thread, asks the activity to check premium status, and starts a content loader on a
 * new thread, without waiting for any of them.
 */
package app.callbacks2

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MenuItem

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener as PostDelayListener
import app.callbacks2.ContentCallback as InicioAction
import app.callbacks2.InicioTask as InicioDelayedTask
import app.chat.ContentsLoader as ContentsLoaderTask
import com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener as BottomNavigationListener

import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.SeriesActivity

class NavigationHandler(val activity: InicioActivity) : BottomNavigationListener, PostDelayListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Returning true here marks the item as selected but starts nothing, so picking it stays
        // on the current screen.
        if (itemId == 2131362560) {
            return true
        }
        val a = this.activity
        if (itemId == 2131362555) {
            a.startActivity(Intent(a, FeedActivity::class.java))
            // Passing 0 for both animations turns off the enter and exit transitions.
            a.overridePendingTransition(0, 0)
            return true
        }
        if (itemId == 2131362556) {
            a.startActivity(Intent(a, FilmesActivity::class.java))
            a.overridePendingTransition(0, 0)
            return true
        }
        if (itemId == 2131362561) {
            a.startActivity(Intent(a, SeriesActivity::class.java))
            a.overridePendingTransition(0, 0)
            return true
        }
        if (itemId == 2131362553) {
            a.startActivity(Intent(a, CanaisActivity::class.java))
            a.overridePendingTransition(0, 0)
            return true
        }
        // False tells the navigation bar not to show the item as selected.
        return false
    }

    override fun onRefresh() {
        val a = this.activity

        // Runs the delayed startup task after 8 seconds
        Handler(Looper.getMainLooper()).postDelayed(InicioDelayedTask(a, 0), 8000L)

        a.checkPremium(InicioAction(a, 4))

        // The loader runs on a background thread
        val loadAction = InicioAction(a, 5)
        Thread(ContentsLoaderTask(loadAction, a)).start()
    }
}
