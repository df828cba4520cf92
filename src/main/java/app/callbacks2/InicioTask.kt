/*
 * A Runnable whose mode picks one InicioActivity action. Mode 0 stops the swipe-refresh spinner.
 * Mode 1 marks the screen as not in the foreground and refreshes the sliders. Any other mode opens
 * the system downloads viewer.
 */
package app.callbacks2

import android.app.DownloadManager
import android.content.Intent
import android.util.Log
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valnoria.iptvmax.InicioActivity

class InicioTask(
    val activity: InicioActivity,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // SwipeRefresh dismissal
                val binding = activity.binding
                val swipe = binding.swipeRefresh as SwipeRefreshLayout
                // The spinner is cleared only when it is showing, so running this task again has
                // no further effect.
                if (swipe.isRefreshing) {
                    swipe.isRefreshing = false
                }
            }

            1 -> {
                activity.isInForeground = false
                activity.refreshSliders2()
            }

            2 -> {
                // Abrir Downloads (flag FLAG_ACTIVITY_NEW_TASK)
                val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).apply {
                    // FLAG_ACTIVITY_NEW_TASK lets the downloads screen start in its own task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                Log.d("UpdateLogs", "launch: ACTION_VIEW_DOWNLOADS")
                activity.startActivity(intent)
            }

            else -> {
                // Abrir Downloads sem URI
                val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).apply {
                    // Same intent as mode 2; only the log text differs.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                Log.d("UpdateLogs", "launch: ACTION_VIEW_DOWNLOADS (no uri)")
                activity.startActivity(intent)
            }
        }
    }
}
