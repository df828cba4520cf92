/*
 * Handles two async results for the notifications screen. Case 0 takes the user's document, lets
 * only admins through and wires up the form. The other case takes the content list and posts it to
 * the UI thread. Case 0 builds the case-1 instance itself, so contents arrive either at once from
 * ContentCache on the calling thread or later from a ContentsLoader background thread.
 */
package app.callbacks2

import android.widget.Toast
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.NotificationsActivity
import com.valnoria.iptvmax.R
import app.chat.ContentCache
import app.chat.ContentsLoader
import app.receiver.DispatchRunnable

class NotificationsSetupCallback(
    private val activity: NotificationsActivity,
    private val caseIndex: Int,
) : (Any?) -> Any {
    override fun invoke(result: Any?): Any {
        when (caseIndex) {
            0 -> {
                val doc = result as DocumentSnapshot
                
                // The role is read from the nested "data" map. A missing map, a missing role or a
                // non-string role falls back to "user", which is denied and closes the screen.
                val data = doc.get("data") as? Map<String, Any?>
                val role = data?.get("role") as? String ?: "user"
                if (role != "admin") {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    activity.finish()
                } else {
                    // The switch must be assigned before its listener is set below and before
                    // refreshFormState runs.
                    activity.switchOnlyNonPremium = activity.findViewById<MaterialSwitch>(R.id.switchOnlyNonPremium)
                    activity.getSupportActionBar()?.setTitle("Enviar notificações")
                    activity.binding.toolbar.setNavigationOnClickListener(OnClickListener(activity, 0))
                    activity.binding.radioReleaseDate.setOnCheckedChangeListener(NotificationSwitchListener(activity, 0))
                    activity.switchOnlyNonPremium.setOnCheckedChangeListener(NotificationSwitchListener(activity, 1))
                    activity.binding.radioGroupTarget.setOnCheckedChangeListener(RadioCheckedListener(activity))
                    activity.refreshFormState()
                    val onContentsLoaded = NotificationsSetupCallback(activity, 1)
                    // Cached contents are delivered directly on the current thread; otherwise a
                    // new thread loads them. In both routes the case-1 branch moves the UI work
                    // onto the UI thread.
                    if (ContentCache.contents != null) {
                        onContentsLoaded.invoke(ContentCache.contents!!)
                    } else {
                        Thread(ContentsLoader(activity, onContentsLoaded)).start()
                    }
                    activity.binding.btnSearch.setOnClickListener(OnClickListener(activity, 1))
                    activity.binding.btnClearMedia.setOnClickListener(OnClickListener(activity, 2))
                }
                
            }
            else -> {
                // The cast accepts a null list, which is passed on as is.
                val contents = result as List<*>?
                activity.runOnUiThread(DispatchRunnable(18, contents, activity))
            }
        }
        // Unit is returned for every case, including the denied-access path.
        return Unit
    }
}
