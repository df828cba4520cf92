/*
 * Handles failed Firestore operations on the channels screen, chosen by mode. Modes 0 and 1 both
 * fall back to an empty channel list, rebuild the UI and stop the pull-to-refresh spinner, and
 * they differ only in log level. Any other mode reports a failed preference save with a toast.
 */
package app.callbacks2

import android.util.Log
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.tasks.OnFailureListener
import com.valnoria.iptvmax.CanaisActivity

class CanaisFailureListener(
    private val activity: CanaisActivity,
    private val mode: Int,
) : OnFailureListener {
    override fun onFailure(it: Exception) {
        if (mode == 0) {
            Log.w("CanaisActivityLog", "Falha ao carregar 'channels'. Usando lista vazia")
            // Setting an empty list before setupUi lets the screen build with no channels; the
            // spinner is cleared only if it is running.
            activity.allChannels = emptyList()
            activity.setupUi()
            val swipeRefresh = activity.binding.swipeRefresh as SwipeRefreshLayout
            if (swipeRefresh.isRefreshing) {
            swipeRefresh.setRefreshing(false)
            }
        } else if (mode == 1) {
            Log.e("CanaisActivityLog", "Falha ao carregar 'channels'. Usando lista vazia")
            activity.allChannels = emptyList()
            activity.setupUi()
            val swipeRefresh = activity.binding.swipeRefresh as SwipeRefreshLayout
            if (swipeRefresh.isRefreshing) {
                swipeRefresh.setRefreshing(false)
            }
        }else {
            Log.d("CanaisActivityLog", "adult gate: failed to save confirmation")
                Toast.makeText(activity, "Falha ao salvar preferência", Toast.LENGTH_SHORT).show()
        }
    }
}
