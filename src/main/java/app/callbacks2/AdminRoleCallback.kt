package app.callbacks2

/** Receives whether the signed-in user has the admin role. */
typealias AdminRoleCallback = (Boolean) -> Any?
