/*
 * Runs one deferred UI action on an activity, picking the action by the integer kind and casting
 * target to the activity that kind expects. Four branches end a loading state by stopping a
 * pull-to-refresh spinner or closing a loading dialog; the others refresh feed playback, log two
 * input values, or show a toast.
 */
package app.tasks

import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.NotificationsActivity
import com.valnoria.iptvmax.PairingAcceptActivity
import com.valnoria.iptvmax.PlayerWebViewActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.SeriesActivity

/**
 * Nothing checks that kind and target match: a wrong activity type throws ClassCastException in
 * run(), and a kind outside 21 to 28 does nothing.
 */
class TaskRunner(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            21 -> {
                val swipeRefresh = (target as CanaisActivity).binding.swipeRefresh as SwipeRefreshLayout
                // Checking isRefreshing first means a run after the spinner has already stopped
                // makes no change.
                if (swipeRefresh.isRefreshing) {
                    swipeRefresh.setRefreshing(false)
                }
            }
            22 -> {
                val activity = target as FeedActivity
                val adapter = activity.adapter
                val recycler = activity.binding.recyclerFeed as RecyclerView
                adapter.updateVideoPlayback(recycler)
            }
            23 -> {
                val swipeRefresh = (target as FilmesActivity).binding.swipeRefresh
                if (swipeRefresh.isRefreshing) swipeRefresh.setRefreshing(false)
            }
            24 -> {
                val activity = target as NotificationsActivity
                val edit = activity.binding.editField.text
                // getEditText() may return null, in which case next is null and the log line shows
                // null for tilEt.
                val next = activity.binding.inputLayout.getEditText()?.text
                Log.d("NotificationsActivityLog", "post() confirm -> edit='$edit' tilEt='$next'")
            }
            25 -> {
                val activity = target as PairingAcceptActivity
                Toast.makeText(activity, "TV conectada com sucesso", Toast.LENGTH_LONG).show()
                // The screen closes right after the success toast is shown.
                activity.finish()
            }
            26 -> {
                (target as PlayerWebViewActivity).loadingDialog.dismissLoadingDialog()
            }
            27 -> {
                val activity = target as ProfileActivity
                Toast.makeText(activity, "Erro de rede no upload.", Toast.LENGTH_SHORT).show()
            }
            28 -> {
                val swipeRefresh = (target as SeriesActivity).binding.swipeRefresh
                if (swipeRefresh.isRefreshing) {
                    swipeRefresh.setRefreshing(false)
                }
            }
        }
    }
}
