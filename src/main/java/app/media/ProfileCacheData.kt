/*
 * Immutable profile snapshot: name, email, premium flag and optional photo bitmap.
 */
package app.media

import android.graphics.Bitmap

data class ProfileCacheData(val name: String, val email: String, val premium: Boolean, val photoBitmap: Bitmap?)
