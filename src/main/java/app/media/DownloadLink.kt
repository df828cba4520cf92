/*
 * Immutable value type holding a single download link string.
 */
package app.media

data class DownloadLink(val link: String)
