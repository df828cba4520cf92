package app.callbacks2

/** Result of a referral-code claim: (ok, message); ReferralSubmitHandler or the sign-up's. */
typealias ReferralClaimCallback = (Any?, Any?) -> Any?
