/*
 * Holds one user record as the admin view reads it; name is another getter over the nome field.
 */
package app.chat

data class AdminUser(
    val uid: String,
    val nome: String,
    val email: String,
    val premium: Boolean,
    val blocked: Boolean,
    val disabled: Boolean,
    val premiumUntilMillis: Long?,
    val createdAtMillis: Long?,
    val referralCode: String?,
    val appVersion: String?,
    val appVersionCode: Long?
) {
    val name: String get() = nome
}
