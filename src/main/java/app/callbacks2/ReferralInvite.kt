/*
 * Holds one referral invite's fields as values, with only status required.
 */
package app.callbacks2

data class ReferralInvite(
    val inviteeUid: String?,
    val status: String,
    val createdAt: String?,
    val activatedAt: String?,
    val reason: String?
)
