/*
 * Serves as the completion step for two screens, and previousCount, fixed by the constructor,
 * chooses which one. From the orders screen, it shows a snackbar and reloads the orders. When
 * orderId is "adicionado", it also asks whether to notify requesters. From the profile-photo
 * backfill screen, it takes a Firebase ID token and posts a JSON request on a new thread. That
 * request either lists user ids or pages by size and cursor.
 */
package app.callbacks2

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.receiver.DispatchRunnable
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.GetTokenResult
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.ProfilePhotoBackfillActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class ResultHandler : (Any?) -> Any?, OnSuccessListener<Any?> {
    /**
     * 0 selects orders mode and 1 backfill mode; invoke treats any value other than 0 as backfill.
     */
    private val previousCount: Int
    private val activity: AppCompatActivity
    private val orderId: String
    private val marketName: String?
    private val limit: Int

    constructor(activity: ManageOrdersActivity, orderId: String, marketName: String, limit: Int) {
        this.previousCount = 0
        this.activity = activity
        this.orderId = orderId
        this.marketName = marketName
        this.limit = limit
    }

    /**
     * In this mode orderId holds newline-separated user ids, marketName holds the paging cursor
     * and limit holds the page size.
     */
    constructor(orderId: String, limit: Int, marketName: String?, activity: ProfilePhotoBackfillActivity) {
        this.previousCount = 1
        this.orderId = orderId
        this.limit = limit
        this.marketName = marketName
        this.activity = activity
    }

    /** Also usable straight as a task listener (the backfill screen passes it to getIdToken). */
    override fun onSuccess(result: Any?) {
        invoke(result)
    }

    override fun invoke(p0: Any?): Any? {
        when (this.previousCount) {
            0 -> {
                val activity = this.activity as ManageOrdersActivity
                val rootView = activity.recycler
                Snackbar.make(rootView, "Status do grupo atualizado", Snackbar.LENGTH_SHORT).show()
                activity.loadOrders()
                // Only this value, compared ignoring case, offers the notify dialog; the cancel
                // button just closes it.
                if (this.orderId.equals("adicionado", ignoreCase = true)) {
                    AlertDialog.Builder(activity).setTitle("Notificar solicitantes?")
                        .setMessage("Deseja enviar uma notificação para os usuários que pediram este conteúdo?")
                    .setNegativeButton(android.R.string.cancel, null as android.content.DialogInterface.OnClickListener?)
                        .setPositiveButton("Enviar", OrderNotifyClickListener(activity, marketName, limit, 0))
                        .show()
                }
            }
            else -> {
                val activity = this.activity as ProfilePhotoBackfillActivity
                // The argument must be a GetTokenResult here; any other value throws
                // ClassCastException.
                val tokenResult = p0 as GetTokenResult
                val token = tokenResult.token
                // Without a token nothing is sent, and the call ends quietly.
                if (token != null) {
                    val json = JSONObject()
                    if (!this.orderId.isBlank()) {
                        val uids = this.orderId
                            .split('\n').map { it.trim() }.filter { it.isNotEmpty() }
                        json.put("uids", JSONArray(uids))
                    } else {
                        json.put("pageSize", this.limit)
                        val matchResult = this.marketName
                        // A null or blank cursor is left out, so the request asks for the first
                        // page.
                        if (matchResult != null && !matchResult.isBlank()) {
                            json.put("startAfter", matchResult)
                        }
                    }
                    val requestBody = json
                        .toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    val request = Request.Builder()
                        .url("https://cloud-functions.example/backfillProfilePhotoUrls")
                        .addHeader("Authorization", "Bearer " + token).addHeader("Accept", "application/json")
                        .post(requestBody).build()
                    // The request runs on a new thread, which keeps network work off the caller's
                    // thread.
                    Thread(DispatchRunnable(27, activity, request)).start()
                }
            }
        }
        // Returns Unit in both modes; onSuccess ignores the value.
        return Unit
    }
}
