/*
 * Handles two result types for the profile screen. Case 0 takes the user's document and loads the
 * profile photo into the header image. Any other case opens the movie or series details screen for
 * a ContentItem.
 */
package app.callbacks2

import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.ContentItem

class ProfileResultHandler(
    private val activity: ProfileActivity,
    private val caseIndex: Int,
) : (Any?) -> Any {
    override fun invoke(result: Any?): Any {
        when (caseIndex) {
            0 -> {
                val doc = result as DocumentSnapshot
                // Lookup order is data.profilePhotoUrl, data.photoUrl, data.photo_url, then the
                // same three top-level fields. The first value that is a string wins, and values
                // of other types are skipped.
                var profilePhotoUrl = (doc.get("data") as? Map<String, Any?>)?.get("profilePhotoUrl") as? String
                    ?: (doc.get("data") as? Map<String, Any?>)?.get("photoUrl") as? String
                    ?: (doc.get("data") as? Map<String, Any?>)?.get("photo_url") as? String
                    ?: doc.getString("profilePhotoUrl")
                    ?: doc.getString("photoUrl")
                    ?: doc.getString("photo_url")
                // When the URL is missing or blank, nothing is loaded and the current image stays.
                if (profilePhotoUrl != null && !profilePhotoUrl.isBlank()) {
                    // Cache-busting query parameter so the freshly uploaded photo is shown
                    val separator = if (profilePhotoUrl.contains("?", false)) {
                        "&"
                    } else {
                        "?"
                    }
                    // For example, "p.jpg" becomes "p.jpg?v=<millis>", while "p.jpg?a=1" becomes
                    // "p.jpg?a=1&v=<millis>".
                    val finalPhotoUrl = profilePhotoUrl + separator + "v=" + System.currentTimeMillis()
                    // With the disk cache off and the memory cache skipped, every call fetches the
                    // image again; it is shown circle-cropped over the placeholder.
                    Glide.with(activity).load(finalPhotoUrl).placeholder(R.drawable.profile_image_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).circleCrop().into(activity.binding.profileImage as ImageView)
                }
            }
            else -> {
                val item = result as ContentItem
                // Only "movie" and "series" open a screen; any other type does nothing. Both
                // intents carry the item under "content_item" and the type under "content_type".
                if (item.type == "movie") {
                    val movieIntent = Intent(activity, DetalhesFilmeActivity::class.java)
                    movieIntent.putExtra("content_type", "movie")
                    movieIntent.putExtra("content_item", item)
                    activity.startActivity(movieIntent)
                } else if (item.type == "series") {
                    val seriesIntent = Intent(activity, DetalhesSeriesActivity::class.java)
                    seriesIntent.putExtra("content_type", "series")
                    seriesIntent.putExtra("content_item", item)
                    activity.startActivity(seriesIntent)
                }
            }
        }
        return Unit
    }
}
