package app.callbacks2

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.chat.AdminUser
import com.valnoria.iptvmax.UserAdminActivity
import org.json.JSONObject

/**
 * Shows, on the UI thread, the getReferralStatus reply for one user of the admin list: the user's
 * referral code and each invitee with its status. A non-2xx code or an unreadable body gives a
 * toast instead. Every kind does the same.
 */
class ReferralStatusRunnable(
    private val activity: UserAdminActivity,
    private val code: Int,
    private val body: String,
    private val entry: AdminUser,
    private val kind: Int
) : Runnable {
    override fun run() {
        activity.setLoading(false)
        val json = try { if (code in 200..299) JSONObject(body) else null } catch (e: Exception) { null }
        if (json == null) {
            Toast.makeText(activity, "Erro ao buscar indicações (HTTP $code)", Toast.LENGTH_LONG).show()
            return
        }
        val refCode = if (json.isNull("code")) "—" else json.optString("code", "—")
        val invites = json.optJSONArray("invites")
        val lines = StringBuilder("Código: $refCode\nIndicados: ${invites?.length() ?: 0}")
        for (i in 0 until (invites?.length() ?: 0)) {
            val o = invites!!.getJSONObject(i)
            lines.append("\n• ").append(o.optString("inviteeUid", "—")).append(" — ").append(o.optString("status", ""))
        }
        AlertDialog.Builder(activity)
            .setTitle("Indicações de ${entry.nome}")
            .setMessage(lines.toString())
            .setPositiveButton("OK", null)
            .show()
    }
}
