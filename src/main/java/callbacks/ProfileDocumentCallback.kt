package callbacks

import android.widget.Toast
import app.callbacks2.ProfilePhotoClickListener
import app.receiver.DispatchRunnable
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.valnoria.iptvmax.ProfilePhotoBackfillActivity
import com.valnoria.iptvmax.R

/**
 * Firestore replies of the profile-photo backfill screen. Kind 0: the signed-in user's document;
 * only data.role "admin" gets the form bound. Kind 1: a dry-run page of users (ordered by id);
 * each uid is checked on the photo CDN (DispatchRunnable 28) and the last id becomes the cursor of
 * the next page.
 */
class ProfileDocumentCallback(
    val activity: ProfilePhotoBackfillActivity,
    val kind: Int
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        when (kind) {
            0 -> {
                val snapshot = result as DocumentSnapshot
                val role = (snapshot.get("data") as? Map<*, *>)?.get("role") as? String ?: "user"
                if (role != "admin") {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    activity.finish()
                    return
                }
                activity.inputUids = activity.findViewById(R.id.inputUids)
                activity.inputPageSize = activity.findViewById(R.id.inputPageSize)
                activity.inputStartAfter = activity.findViewById(R.id.inputStartAfter)
                activity.checkDryRun = activity.findViewById(R.id.checkDryRun)
                activity.buttonRun = activity.findViewById(R.id.buttonRun)
                activity.buttonNextPage = activity.findViewById(R.id.buttonNextPage)
                activity.tvOutput = activity.findViewById(R.id.tvOutput)
                activity.buttonRun.setOnClickListener(ProfilePhotoClickListener(activity, 0))
                activity.buttonNextPage.setOnClickListener(ProfilePhotoClickListener(activity, 1))
            }
            else -> {
                val page = result as QuerySnapshot
                val uids = ArrayList(page.documents.map { it.id })
                activity.pendingCursor = uids.lastOrNull()
                activity.appendOutput("[dry-run] Página com ${uids.size} usuários. Próximo cursor: ${activity.pendingCursor ?: "-"}")
                if (uids.isEmpty()) {
                    activity.setControlsEnabled(false)
                } else {
                    Thread(DispatchRunnable(28, uids, activity)).start()
                }
            }
        }
    }
}
