/*
 * Reacts to a clicked search result or channel, with kind choosing the branch. Kinds 0 and 1 come
 * from the search screen: each saves the item as recent and, when showDetails is set, returns it
 * with a media type and poster URL, either right away or after resolving the poster through
 * ContentRepository and SearchPosterCallback. The two differ only in the SearchActivity helper
 * they call and the code they pass to the callback. Kind 2, which the channel constructor always
 * sets, either returns the chosen channel as the activity result or opens its details screen. The
 * first constructor must pass 0 or 1, because any other kind casts activity to CanaisActivity.
 */
package app.callbacks2

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.data.ContentRepository
import com.valnoria.iptvmax.CanaisActivity
import com.valnoria.iptvmax.DetalhesCanaisActivity
import com.valnoria.iptvmax.SearchActivity
import com.valnoria.iptvmax.model.Channel
import com.valnoria.iptvmax.model.ContentItem

class ResultClickHandler : (Any?) -> Unit {

    val kind: Int
    val activity: AppCompatActivity
    /**
     * For search kinds, false means the click only records the recent item; for channels it means
     * open details instead of returning a result.
     */
    val showDetails: Boolean

    constructor(activity: SearchActivity, showDetails: Boolean, kind: Int) {
        this.kind = kind
        this.activity = activity
        this.showDetails = showDetails
    }

    // Channel list click handler
    constructor(showDetails: Boolean, activity: CanaisActivity) {
        kind = 2
        this.showDetails = showDetails
        this.activity = activity
    }

    override fun invoke(value: Any?) {
        when (kind) {

            0 -> {
                val activity = this.activity as SearchActivity
                val item = value as ContentItem
                activity.saveRecent(item)

                if (showDetails) {

                    val resultIntent = Intent()

                    // The match ignores case, so "TV" or "Series" give "series" and anything else,
                    // including an empty type, gives "movie".
                    val mediaType = item.type.lowercase().let { type ->
                        if (type == "tv" || type == "series") "series" else "movie"
                    }

                    // A path starting with "http" is used as it is; any other non-empty path is
                    // appended to the fixed w500 image base, so "/abc.jpg" becomes that base
                    // followed by "/abc.jpg"; a null or empty path leaves the URL null.
                    val finalPosterUrl = when {
                        !item.posterPath.isNullOrEmpty() && item.posterPath!!.startsWith("http") -> item.posterPath!!
                        !item.posterPath.isNullOrEmpty() -> "https://image.tmdb.org/t/p/w500${item.posterPath}"
                        else -> null
                    }

                    if (finalPosterUrl != null) {
                        SearchActivity.returnSelectedMention(resultIntent, mediaType, item, activity, finalPosterUrl)
                    } else {
                        // With no poster path the result is finished asynchronously, and callback
                        // code 0 marks that it came from this branch.
                        ContentRepository.resolvePoster(
                            item.tmdbId,
                            SearchPosterCallback(activity, resultIntent, mediaType, item, 0),
                            item.type
                        )
                    }

                }
            }

            1 -> {
                val activity = this.activity as SearchActivity
                val item = value as ContentItem
                activity.saveRecent(item)

                if (showDetails) {

                    val resultIntent = Intent()

                    val mediaType = item.type.lowercase().let { type ->
                        if (type == "tv" || type == "series") "series" else "movie"
                    }

                    val finalPosterUrl = when {
                        !item.posterPath.isNullOrEmpty() && item.posterPath!!.startsWith("http") -> item.posterPath!!
                        !item.posterPath.isNullOrEmpty() -> "https://image.tmdb.org/t/p/w500${item.posterPath}"
                        else -> null
                    }

                    // This mirrors kind 0 apart from this helper and callback code 1 below.
                    if (finalPosterUrl != null) {
                        SearchActivity.returnSelectedMentionAgain(resultIntent, mediaType, item, activity, finalPosterUrl)
                    } else {
                        ContentRepository.resolvePoster(
                            item.tmdbId,
                            SearchPosterCallback(activity, resultIntent, mediaType, item, 1),
                            item.type
                        )
                    }

                }
            }

            else -> {
                val activity = this.activity as CanaisActivity
                val item = value as Channel
                // Here the caller expects a picked channel back, so id, name and logo URL are
                // returned with RESULT_OK and the screen closes.
                if (showDetails) {
                    val resultIntent = Intent().apply {
                        putExtra("channel_id", item.id)
                        putExtra("channel_title", item.name)
                        putExtra("channel_image_url", item.logoUrl)
                    }
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                    activity.finish()
                } else {
                    val intent = Intent(activity, DetalhesCanaisActivity::class.java).apply {
                        // The whole Channel travels as "canal", which compiles only because
                        // Channel fits one of Intent's Parcelable or Serializable putExtra
                        // overloads.
                        putExtra("canal", item)
                        // The stream URLs are copied into a new ArrayList because
                        // putStringArrayListExtra accepts only an ArrayList of strings.
                        putStringArrayListExtra("streamUrls", ArrayList(item.streamUrls))
                    }
                    activity.startActivity(intent)
                }
            }
        }
    }
}
