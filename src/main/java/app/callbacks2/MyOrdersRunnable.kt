/*
 * Runs a small UI update on MyOrdersActivity: mode 0 shows a search error toast, and any other
 * mode hides the progress indicator.
 */
package app.callbacks2

import android.view.View
import android.widget.Toast
import com.valnoria.iptvmax.MyOrdersActivity

class MyOrdersRunnable(
    private val activity: MyOrdersActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> Toast.makeText(activity, "Erro na busca", Toast.LENGTH_LONG).show()
            1 -> activity.progress.visibility = View.GONE
            else -> activity.progress.visibility= View.GONE
        }
    }

}
