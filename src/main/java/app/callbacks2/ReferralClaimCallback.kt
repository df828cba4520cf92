package app.callbacks2

/** Result of a referral-code claim: (ok, message). */
typealias ReferralClaimCallback = ReferralSubmitHandler
