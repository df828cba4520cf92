/*
 * Forwards a status message to the UI thread by posting a StatusTextUpdater with mode 3, 4 or 5
 * according to caseId; any caseId other than 0 or 1 gets mode 5. The message must be a String, and
 * invoke always returns Unit.
 */
package app.callbacks2

import android.view.View
import android.widget.TextView
import com.valnoria.iptvmax.PlayerExoActivity

class PlayerStatusCallback(private val activity: PlayerExoActivity, private val statusText: TextView, private val actionView: View, private val caseId: Int) :
    (Any?) -> Any {
    override fun invoke(message: Any?): Any {
        when (caseId) {
            0 -> {
                activity.runOnUiThread(StatusTextUpdater(message as String, statusText, actionView, 3))
            }

            1 -> {
                activity.runOnUiThread(StatusTextUpdater(message as String, statusText, actionView, 4))
            }

            else -> {
                activity.runOnUiThread(StatusTextUpdater(message as String, statusText, actionView, 5))
            }
        }
        return Unit
    }
}
