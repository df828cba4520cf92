/*
 * Adapts a six-argument result callback for the profile screen. It takes the first, third and
 * fourth arguments as Strings and ignores the other three. It then builds a SeasonsUiUpdate from
 * them plus the state captured at construction and posts it to the activity's UI thread. A null or
 * non-String value in those positions throws at the cast.
 */
package app.callbacks2

import com.valnoria.iptvmax.ProfileActivity
import com.valnoria.iptvmax.model.ContentItem
import app.ui2.ContentAdapter2
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class ProfileResultCallback(
    private val page: Int,
    private val repository: ContentAdapter2,
    private val activity: ProfileActivity,
    private val item: ContentItem?,
    private val mediaType: String,
    private val title: String,
    private val results: ArrayList<*>,
    private val entries: List<*>,
    private val extras: Map<*, *>,
    private val callback: Ref.IntRef
) : (Any?, Any?, Any?, Any?, Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?) {
        val label = p1 as String
        val initialTitle = p3 as String
        val trackId = p4 as String
        val uiUpdate = SeasonsUiUpdate(results, page, initialTitle, item, trackId, label, mediaType, title, callback, entries, repository, extras)
        activity.runOnUiThread(uiUpdate)
    }
}
