/*
 * Handles the results of the admin screen's asynchronous steps, with kind deciding how the single
 * argument is read. Kind 0 checks the nested role in the user document and either closes the
 * screen or binds the views and button listeners and then loads the saved URL, whose document the
 * last branch writes into the input field. Kind 1 takes an ID token and starts a background
 * request to the index-building function, and kind 2 follows a successful save by starting index
 * generation. The progress and etUrl fields that kind 0 assigns are read by kind 1 and the last
 * branch.
 */
package app.callbacks2

import android.widget.Toast
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.DocumentSnapshot
import android.view.View
import app.tasks2.ActivityTask
import app.callbacks2.AdminConfigClickListener as AdminClickListener
import com.valnoria.iptvmax.AdminContentsConfigActivity
import com.valnoria.iptvmax.R

class AdminConfigCallback(
    val activityRef: AdminContentsConfigActivity,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(snapshot: Any?) {
        when (kind) {
            0 -> {
                val snapshot = snapshot as DocumentSnapshot
                val activity = activityRef
                val dataDoc = snapshot.get("data") as? Map<*, *>
                // A missing data map, a missing role, or a role that is not a string all fall back
                // to "user", so only the exact string "admin" passes.
                val role = dataDoc?.get("role") as? String ?: "user"
                if (role != "admin") {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    // Finishing here skips all view binding, so no listeners are attached for a
                    // non-admin.
                    activity.finish()
                } else {
                    activity.etUrl = activity.findViewById(R.id.inputUrl)
                    activity.btnSave = activity.findViewById(R.id.buttonSalvar)
                    activity.btnReload = activity.findViewById(R.id.buttonGerarIndice)
                    activity.btnSyncIndex = activity.findViewById(R.id.buttonCopiar)
                    activity.progress = activity.findViewById(R.id.progressBar)

                    // The save, reload and sync buttons get listener codes 0, 1 and 2 in that
                    // order.
                    activity.btnSave.setOnClickListener(AdminClickListener(activity, 0))
                    activity.btnReload.setOnClickListener(AdminClickListener(activity, 1))
                    activity.btnSyncIndex.setOnClickListener(AdminClickListener(activity, 2))

                    // The load starts only after the views are bound, because its result sets
                    // etUrl and progress.
                    activity.loadContentsUrl()
                }
            }
            1 -> {
                val finalSnapshot = snapshot as GetTokenResult
                val activity = activityRef
                val token = finalSnapshot.token
                // Without a token the spinner is hidden and no request is started.
                if (token == null) {
                    activity.progress.visibility = View.GONE
                    Toast.makeText(activity, "Falha ao obter token", Toast.LENGTH_LONG).show()
                } else {
                    // An exception from FirebaseApp.getInstance, such as when no default app is
                    // initialized, is treated the same as a missing project ID.
                    val projectId = try {
                        FirebaseApp.getInstance().options.projectId
                    } catch (e: Exception) {
                        null
                    }

                    if (projectId.isNullOrBlank()) {
                        activity.progress.visibility = View.GONE
                        Toast.makeText(activity, "Project ID indispon\u00edvel", Toast.LENGTH_LONG).show()
                    } else {
                        // The endpoint is derived from the project ID, so each project calls its
                        // own deployed function.
                        val func = "https://us-central1-$projectId.cloudfunctions.net/buildSearchIndex"
                        // The request runs on a new plain thread with task code 3 and the token;
                        // this branch leaves the progress bar visible.
                        Thread(ActivityTask(func, 3, token, activity)).start()
                    }
                }
            }
            2 -> {
                val activity = activityRef
                Toast.makeText(activity, "URL salva com sucesso", Toast.LENGTH_SHORT).show()
                activity.generateIndex()
            }
            else -> {
                val snapshot = snapshot as DocumentSnapshot
                val activity = activityRef
                val dataDoc = snapshot.get("data") as? Map<*, *>
                // The nested data.url1 wins; the top-level url1 is the fallback, and if neither
                // yields a string the field is cleared through orEmpty.
                val url = dataDoc?.get("url1") as? String ?: snapshot.getString("url1")
                activity.etUrl.setText(url.orEmpty())
                activity.progress.visibility = android.view.View.GONE
            }
        }
    }
}
