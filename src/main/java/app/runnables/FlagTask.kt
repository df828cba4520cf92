package app.runnables

import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.core.FirestoreClient
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import feedback.MessageBar
import player.FlagEvent
import player.TimeoutWatcher
import state.FlagRelay
import tasks.TimeoutTask
import ui.BaseActivity
import util.DeviceInfo
import util.ValueHolder
import v4.FlagForwarder

class FlagTask(val target: Any?, val kind: Int, val flag: Boolean) : Runnable {
    /**
     * Takes the same values in a different order and forwards them to the primary constructor.
     */
    constructor(flag: Boolean, target: BaseActivity, kind: Int) : this(target as Any, kind, flag)

    // The kind selects which target receives the flag.
    override fun run() {
        when (kind) {
            0 -> {
                val listener = (target as AudioEventDispatcher).listener
                val ignored = DeviceInfo.apiLevel
                val player = listener.player
                // Only an actual change updates the player and sends event 23, so repeating the
                // same value sends no duplicate event.
                if (player.flagEnabled != flag) {
                    player.flagEnabled = flag
                    player.listeners.sendEvent(23, FlagEvent(flag, 1))
                }
            }
            1 -> {
                val relay = (target as FlagRelay).toggle
                relay.setActive(flag)
            }
            2 -> {
                val activity = target as InicioActivity
                // True hides both the header image and the card. False shows both again.
                if (flag) {
                    val b = activity.binding
                    (b.headerImage as ImageView).visibility = View.GONE
                    (b.headerCard as MaterialCardView).visibility = View.GONE
                } else {
                    val b = activity.binding
                    (b.headerImage as ImageView).visibility = View.VISIBLE
                    (b.headerCard as MaterialCardView).visibility = View.VISIBLE
                }
            }
            3 -> {
                val activity = target as ManageOrdersActivity
                if (flag) {
                    MessageBar
                        .make(
                            activity.recycler,
                            "Notificações enviadas (se houver tokens).",
                            0,
                        ).show()
                } else {
                    MessageBar.make(activity.recycler, "Falha ao enviar notificações", 0).show()
                }
            }
            4 -> {
                val surface = target as FirestoreClient
                FirestoreClient.l(surface, flag)
            }
            5 -> {
                val activity = target as FlagForwarder
                activity.observer.onChanged(flag)
            }
            else -> {
                // Restarts the five-minute timeout while the watcher is active and enabled.
                val self = target as ValueHolder
                val fallbackState = self.value as TimeoutWatcher
                // The enabled flag is stored even when the watcher is inactive. The handler is
                // only touched while it is active.
                fallbackState.enabled = flag
                // Clearing every callback first keeps at most one timeout pending. A false flag
                // cancels the timeout without posting a new one. 300000 ms is five minutes.
                if (fallbackState.active) {
                    (fallbackState.handler as Handler).removeCallbacksAndMessages(null)
                    if (fallbackState.enabled) (fallbackState.handler as Handler).postDelayed(
                        fallbackState.timeoutTask as TimeoutTask,
                        300000L,
                    )
                }
            }
        }
    }
}
