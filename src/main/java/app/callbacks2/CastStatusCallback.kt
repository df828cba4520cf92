/*
 * Receives a status string, possibly off the UI thread, and posts a StatusTextUpdater to the
 * activity's UI thread with the status, the text view and the anchor view. The constructor's kind
 * picks the updater's last argument, and the mapping runs in reverse: kind 0 passes 2, kind 1
 * passes 1, and any other kind passes 0.
 */
package app.callbacks2

import android.widget.TextView
import android.view.View
import com.valnoria.iptvmax.PlayerChannelActivity

class CastStatusCallback(
    private val activity: PlayerChannelActivity,
    private val statusView: TextView,
    private val anchorView: View,
    private val kind: Int
) : (String) -> Unit {

    override fun invoke(status: String) {
        when (kind) {
            0 -> {
                val activity = activity
                // runOnUiThread runs the updater at once when already on the UI thread and queues
                // it otherwise, so the text view is only touched from that thread.
                activity.runOnUiThread(
                    StatusTextUpdater(
                        status,
                        statusView,
                        anchorView,
                        2
                    )
                )
            }
            1 -> {
                val activity = activity
                activity.runOnUiThread(
                    StatusTextUpdater(
                        status,
                        statusView,
                        anchorView,
                        1
                    )
                )
            }
            else -> {
                val activity = activity
                activity.runOnUiThread(
                    StatusTextUpdater(
                        status,
                        statusView,
                        anchorView,
                        0
                    )
                )
            }
        }
    }
}
