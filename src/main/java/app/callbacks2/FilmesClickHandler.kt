/*
 * Serves as one callback for two jobs on the movie screen, chosen by caseIndex: case 0 hands a
 * loaded movie list to the UI thread, and any other index opens the detail screen for a clicked
 * item.
 */
package app.callbacks2

import android.content.Intent
import app.receiver.DispatchRunnable
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.FilmesActivity
import com.valnoria.iptvmax.model.ContentItem
import functions.ResultCallback

// *** FilmesClickHandler.kt ***
class FilmesClickHandler(val activity: FilmesActivity, val caseIndex: Int) : ResultCallback {

    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                // The cast checks only that p1 is a List; element types are not checked here.
                val movies = p1 as List<ContentItem>
                activity.runOnUiThread(DispatchRunnable(13, activity, movies))
            }
            else -> {
                val item = p1 as ContentItem
                val intent = Intent(activity, DetalhesFilmeActivity::class.java)
                // The detail screen receives the item plus a fixed "movie" type tag.
                intent.putExtra("content_item", item)
                intent.putExtra("content_type", "movie")
                activity.startActivity(intent)
            }
        }
    }
}
