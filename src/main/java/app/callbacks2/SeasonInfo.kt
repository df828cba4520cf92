/*
 * Holds a season's number and name; number simply returns seasonNumber.
 */
package app.callbacks2

data class SeasonInfo(
    val seasonNumber: Int,
    val name: String
) {
    val number: Int get() = seasonNumber
}
