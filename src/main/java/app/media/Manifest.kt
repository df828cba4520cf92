/*
 * Carries the version, link and optional notes read from an update manifest.
 */
package app.media

data class Manifest(
    @JvmField val versionCode: Int,
    @JvmField val versionName: String,
    @JvmField val url: String,
    @JvmField val notes: String?
)
