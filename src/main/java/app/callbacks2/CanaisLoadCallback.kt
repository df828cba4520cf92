/*
 * Success callback for loading channels from a Firestore document. Both modes parse the document's
 * 'channelsData' field through CanaisActivity.parseChannels, store the result in allChannels,
 * rebuild the UI and stop the refresh spinner. The modes differ only in their log message, and
 * both return Unit.
 */
package app.callbacks2

import android.util.Log
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.CanaisActivity

class CanaisLoadCallback(
    private val activity: CanaisActivity,
    private val mode: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        if (mode == 0) {
            
        // The cast expects a non-null DocumentSnapshot. The list must be assigned before setupUi
        // runs so the rebuild sees the new channels.
        val document1 = p1 as DocumentSnapshot
        activity.allChannels =
                CanaisActivity.parseChannels(document1.get("channelsData"))
            Log.d("CanaisActivityLog", "Canais carregados: \${allCanais.size}")
            activity.setupUi()
            val swipeRefresh = activity.binding.swipeRefresh as SwipeRefreshLayout
            if (swipeRefresh.isRefreshing) {
                swipeRefresh.setRefreshing(false)
            }
        return Unit
        } else {
            val snapshot = p1 as DocumentSnapshot
            activity.allChannels =
                CanaisActivity.parseChannels(snapshot.get("channelsData"))
            Log.d(
                "CanaisActivityLog",
                "Canais carregados (sem categorias): \${allCanais.size}"
             )
            activity.setupUi()
            val swipeRefresh = activity.binding.swipeRefresh as SwipeRefreshLayout
                if (swipeRefresh.isRefreshing) {
                    swipeRefresh.setRefreshing(false)
                }
                return Unit
        }
    }
}
