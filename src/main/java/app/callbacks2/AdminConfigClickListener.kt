/*
 * Routes clicks on the admin contents configuration screen by kind. Kind 0 checks the typed URL
 * and writes it into the app_config/contents document in Firestore, and kind 1 reloads the stored
 * URL. Any other kind triggers index generation on the activity. The result of a save comes back
 * through a success listener that wraps a callback and a failure listener, both bound to the same
 * activity.
 */
package app.callbacks2

import android.view.View
import android.widget.Toast
import com.valnoria.iptvmax.AdminContentsConfigActivity
import app.callbacks2.SuccessDispatcher as SuccessListener
import app.callbacks2.AdminConfigCallback as AdminContentCallback

class AdminConfigClickListener(private val activity: AdminContentsConfigActivity, private val kind: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // Null text becomes an empty string, so blank input, including input of spaces
                // only, reaches the toast branch.
                val url = activity.urlField.text?.toString()?.trim().orEmpty()
                if (url.isBlank()) {
                    Toast.makeText(activity, "Informe a URL", Toast.LENGTH_SHORT).show()
                } else {
                    // The spinner is shown before the asynchronous write, and nothing in this
                    // method hides it again.
                    activity.progressView.visibility = View.VISIBLE
                    val payload = mapOf("url1" to url)
                    // The URL is nested under a "data" map, so set() without merge replaces the
                    // whole document with {data: {url1: url}} and drops any other fields.
                    val entries = mapOf("data" to payload)
                    activity.firestoreHolder.value.collection("app_config").document("contents")
                        .set(entries)
                        .addOnSuccessListener(
                            SuccessListener(
                                AdminContentCallback(
                                    activity,
                                    2
                                ), 1
                            )
                        )
                        .addOnFailureListener(AdminConfigFailureListener(activity, 1))
                }
            }

            1 -> {
                activity.loadContentsUrl()
            }

            else -> {
                activity.generateIndex()
            }
        }
    }
}
