/*
 * Applies the result of a referral claim to the screen. On success it shows the reward dialog,
 * hides the code input and submit button, and shows the used code in a card. On failure it turns
 * the error text into a friendlier message shown in a dialog. Either way it then asks the activity
 * to refresh referral status with a new ReferralInviteCallback built from the same views. Dialogs
 * are skipped while the activity is finishing, but the view updates and the refresh still run.
 */
package app.callbacks2

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import com.google.android.material.card.MaterialCardView
import com.valnoria.iptvmax.ReferralActivity
import java.util.Locale
import java.util.regex.Pattern

class ReferralResultTask(
    val success: Boolean,
    val activity: ReferralActivity,
    val codeInput: EditText,
    val submitButton: Button,
    val statusText: TextView,
    val code: String,
    val card: MaterialCardView,
    val error: String?,
    val messageView: TextView
) : Runnable {
    override fun run() {
        if (success) {
            if (!activity.isFinishing) {
                AlertDialogBuilder(activity)
                    .setTitle("Parabéns!")
                    .setMessage("Parabéns! Seu resgate foi aprovado.\n\nVocê ganhou 3 dias de Premium imediatamente.\nPara ganhar mais 4 dias (total de 7), assista pelo menos 20 minutos em cada um dos próximos 3 dias — mínimo total de 60 minutos nesse período.\n\nCondições:\n• O benefício pode levar alguns instantes para aparecer após o resgate.\n• Válido uma vez por conta e por dispositivo.\n• Não cumulativo e não transferível.\n• Sujeito à análise antifraude.\n• Em caso de instabilidade, tente novamente mais tarde.")
                    .setPositiveButton("OK", null)
                    .show()
            }
            codeInput.visibility = View.GONE
            submitButton.visibility = View.GONE
            // Locale.ROOT keeps the uppercasing independent of the device locale, so "abc12" shows
            // as "ABC12".
            statusText.text = "Código usado: ${code.uppercase(Locale.ROOT)}"
            card.visibility = View.VISIBLE
        } else {
            val msg = (error ?: "").trim()
            // Checks run in order: self-referral words, then an "erro " prefix from status-only
            // failures, then any listed HTTP code as a whole word; otherwise the server text is
            // shown as is.
            fun friendly(msg: String): String {
                if (msg.isBlank()) return "Falha ao resgatar. Tente novamente."
                val lower = msg.lowercase(Locale.ROOT)
                return when {
                    lower.contains("autoindica") || lower.contains("auto-indica") ||
                            lower.contains("autoindicação") || lower.contains("self") ->
                        "Você não pode usar seu próprio código"

                    lower.startsWith("erro ") ->
                        "Falha ao resgatar. Tente novamente mais tarde."

                    // matches() must cover the whole string, hence .* on both sides; since . does
                    // not cross line breaks, a message with a newline never matches. "http 429
                    // limit" matches.
                    Pattern.compile(".*\\b(400|401|403|404|409|422|429|500|502|503)\\b.*").matcher(lower)
                        .matches() ->
                        "Falha ao resgatar. Tente novamente mais tarde."

                    else ->
                        msg
                }

            }
            if (!activity.isFinishing) {
                AlertDialogBuilder(activity)
                    .setTitle("Ops!")
                    .setMessage(friendly(msg))
                    .setPositiveButton("OK", null)
                    .show()
            }
        }
        // Sempre atualiza o status após a ação
        activity.fetchReferralStatus(
            ReferralInviteCallback(activity, messageView, codeInput, submitButton, statusText, card, 0)
        )
    }
}
