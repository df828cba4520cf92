package app.callbacks2

/**
 * The signed-in user's own progress as an invitee (getReferralStatus "invitee" object): whether the
 * bonus was given, days that met the daily minutes, minutes watched today and the ISO deadline.
 */
data class ReferralInvitee(
    val bonusGiven: Boolean,
    val progressDaysMet: Int,
    val minutesToday: Double,
    val deadlineAt: String?
)
