/*
 * Both modes start from the code TextView. Mode 0 turns the shown code into a plain-text share
 * chooser. Every other mode reads the status again through activity.fetchReferralStatus, and
 * ReferralInviteCallback refreshes the screen from the reply.
 */
package app.callbacks2

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.valnoria.iptvmax.ReferralActivity

/**
 * Referral buttons that work on the shown code: mode 0 shares it through the system share sheet,
 * any other mode asks the server again for the referral status.
 */
class ReferralClickListener2(
    val codeText: TextView,
    val activity: ReferralActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // The text is trimmed, so an unset or whitespace-only code counts as empty and
                // nothing is shared.
                val code = codeText.text?.toString()?.trim().orEmpty()
                if (code.isEmpty()) {
                    Toast.makeText(activity, "Código ainda não disponível", Toast.LENGTH_SHORT).show()
                    return
                }
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, "Use meu código de indicação no app: $code")
                }
                // createChooser makes the system show its app picker each time, with the given
                // title.
                activity.startActivity(Intent.createChooser(share, "Compartilhar código"))
            }
            else -> {
                // The claim and invitee views are looked up again on each click and handed to the
                // callback built with kind 1.
                val claimInput = activity.findViewById<android.widget.EditText>(com.valnoria.iptvmax.R.id.referralClaimInput)
                val claimButton = activity.findViewById<android.widget.Button>(com.valnoria.iptvmax.R.id.referralClaimButton)
                val inviteesText = activity.findViewById<TextView>(com.valnoria.iptvmax.R.id.referralInviteesList)
                val card = activity.findViewById<com.google.android.material.card.MaterialCardView>(com.valnoria.iptvmax.R.id.referralInviteesCard)
                activity.fetchReferralStatus(
                    ReferralInviteCallback(activity, codeText, claimInput, claimButton, inviteesText, card, 1)
                )
            }
        }
    }
}
