/*
 * Turns a five-argument callback into a UI refresh: it casts the date, time and amount arguments
 * to String, String and Double, then posts a TextViewUpdateTask that writes them into four views
 * on the UI thread.
 */
package app.callbacks2

import android.app.Activity
import android.content.Context
import android.widget.TextView
import app.events.ReferralCallback
import java.io.Serializable

class ListTextUpdater(val context: Context, val firstView: TextView, val secondView: TextView, val thirdView: TextView, val fourthView: TextView) : ReferralCallback {

    override fun invoke(entries: Serializable, date: Serializable, time: Any?, name: Any?, amount: Any?): Any? {
        val formattedDate = date as String
        val formattedTime = time as String
        val itemId = amount as Double

        val activity = context as? Activity
        // When the context is not an Activity, nothing is posted and the values are dropped.
        activity?.runOnUiThread(
            TextViewUpdateTask(formattedDate, firstView, formattedTime, secondView, itemId, thirdView, fourthView, 0)
        )
        return Unit
    }
}
