package backfill

import com.valnoria.iptvmax.ProfilePhotoBackfillActivity
import org.json.JSONArray

/**
 * UI step after one backfill run: logs how many users were processed and each result, keeps the
 * cursor for the next page (null when the scan is complete) and gives the controls back.
 */
class BackfillResultTask(
    val activity: ProfilePhotoBackfillActivity,
    val processed: Int,
    val results: JSONArray?,
    val nextStart: String?,
    val mode: Int
) : Runnable {
    override fun run() {
        activity.appendOutput("[run] processed=$processed")
        if (results != null) {
            for (i in 0 until results.length()) {
                activity.appendOutput("[run] ${results.opt(i)}")
            }
        }
        activity.pendingCursor = nextStart
        activity.appendOutput(if (nextStart != null) "[run] nextStartAfter=$nextStart" else "[run] Concluído.")
        activity.setControlsEnabled(false)
    }
}
