/*
 * Receives referral data as a five-argument callback and hands it to the activity's UI thread, so
 * views can be updated from whatever thread calls it. Mode 0 builds a ReferralViewUpdater, and
 * this path drops the error message. Any other mode builds a ReferralStatusUpdater, which also
 * receives the error message. The invite-count, input, button, status and card views are fixed at
 * construction and passed to whichever updater runs.
 */
package app.callbacks2

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.valnoria.iptvmax.ReferralActivity
import java.io.Serializable

/**
 * Because it implements a Kotlin function type, an instance can be passed wherever a five-argument
 * lambda with this signature is expected.
 */
class ReferralInviteCallback(
    private val activity: ReferralActivity,
    private val inviteCountView: TextView,
    private val inputField: EditText,
    private val actionButton: Button,
    private val statusView: TextView,
    private val cardView: MaterialCardView,
    private val mode: Int
) : (String?, List<ReferralInvite>, Boolean, ReferralInvitee?, String?) -> Unit {

    /**
     * The arguments are the referral code, the invites, whether a claim is still possible, the
     * inviting user and an error message. Only the non-zero mode forwards the message.
     */
    override fun invoke(text: String?, invites: List<ReferralInvite>, claimed: Boolean, invitee: ReferralInvitee?, message: String?) {
        when (mode) {
            0 -> {
                // The casts here keep the declared types. This branch reads the error message but
                // never uses it.
                val code = text as String?
                val invitesList = invites as List<*>
                val canClaim = claimed as Boolean
                val invitedBy = invitee as ReferralInvitee?
                val error = message as String?

                activity.runOnUiThread(ReferralViewUpdater(
                    code, /* inviteCountView = */ inviteCountView,
                    /* activity = */ activity,
                    /* invites = */ invitesList,
                    /* canClaim = */ canClaim,
                    /* inputField = */ inputField,
                    /* actionButton = */ actionButton,
                    /* statusView = */ statusView,
                    /* invitedBy = */ invitedBy,
                    /* cardView = */ cardView,
                ))
            }
            else -> {
                // This branch passes the same values as mode 0 plus the error message, but the
                // updater's constructor takes them in a different order.
                val code = text as String?
                val invitesList = invites as List<*>
                val canClaim = claimed as Boolean
                val invitedBy = invitee as ReferralInvitee?
                val error = message as String?

                activity.runOnUiThread(
                    ReferralStatusUpdater(
                        activity,
                        code,
                        invitesList,
                        canClaim,
                        invitedBy,
                        error,
                        inviteCountView,
                        inputField,
                        actionButton,
                        statusView,
                        cardView
                    ))
            }
        }

    }
}
