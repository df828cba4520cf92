/*
 * Runs one of four follow-up actions, chosen by kind, on an asynchronous result; each action casts
 * target and extra to the types it needs. Kinds 0 and 2 hand episode data to a runnable posted on
 * a series screen's UI thread. Kind 1 removes matching orders from the single orders document in
 * Firestore and rewrites it. Any other kind finds a content item by id and type and passes it to a
 * callback. If kind does not match the types of target, extra or input, the casts throw
 * ClassCastException.
 */
package app.callbacks2

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.downloads.ui.MultiTaskRunnable
import app.notifications.NotificationResult
import app.ui2.EpisodeAdapter
import com.google.firebase.firestore.DocumentSnapshot
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import com.valnoria.iptvmax.downloads.DownloadsSeriesDetailActivity
import com.valnoria.iptvmax.model.ContentItem

class MultiActionCallback : (Any?) -> Any? {
    private val kind: Int
    private val target: Any?
    private val contentId: Int
    private val extra: Any?

    constructor(activity: BaseActivity, contentId: Int, extra: Any?, kind: Int) {
        this.kind = kind
        this.target = activity
        this.contentId = contentId
        this.extra = extra
    }

    constructor(target: Any?, extra: Any?, contentId: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.contentId = contentId
        this.extra = extra
    }

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val activity = target as DetalhesSeriesActivity
                val n = extra as EpisodeAdapter
                @Suppress("UNCHECKED_CAST")
                val episodeList = input as List<Triple<Long, Long, Long?>>
                val i = DetalhesSeriesActivity.initialValue
                activity.runOnUiThread(NotificationResult(activity, contentId, episodeList, n, 1))
            }
            1 -> {
                val activity = target as ManageOrdersActivity
                val s = extra as String
                val doc = input as DocumentSnapshot
                val i = ManageOrdersActivity.unusedZero
                // A missing or non-list data field gives an empty list, and entries that are not
                // maps are dropped before filtering.
                val data = doc.get("data") as? List<*>
                val items = data?.mapNotNull { it as? Map<*, *> }?.toMutableList() ?: mutableListOf()
                // Drop every order that matches this media type and content id
                val filtered = items.filterNot {
                    val type = (it["mediaType"] as? String)?.lowercase()
                    val id = (it["contentId"] as? Number)?.toInt()
                    (type == s.lowercase() && id == contentId)
                }
                // An unchanged size means nothing matched, which includes an empty list, so no
                // write happens.
                if (filtered.size == items.size) {
                    Toast.makeText(activity, "Nenhum pedido encontrado", Toast.LENGTH_SHORT).show()
                } else {
                    // set overwrites the whole document with the filtered list; on success the
                    // orders are reloaded.
                    activity.firestore.collection("pedidos").document("all")
                        .set(mapOf("data" to filtered))
                        .addOnSuccessListener { activity.loadOrders() }
                        .addOnFailureListener {
                            activity.setLoading(false)
                            Toast.makeText(activity, "Erro ao atualizar pedidos", Toast.LENGTH_SHORT).show()
                        }
                }
            }
            2 -> {
                val activity = target as DownloadsSeriesDetailActivity
                val list = extra as List<*>
                @Suppress("UNCHECKED_CAST")
                val eps = input as List<EpisodeInfo>
                val i = DownloadsSeriesDetailActivity.DEFAULT_SEASON
                // A duplicate episode number keeps the last entry, so two episodes numbered 3
                // leave only the second one's name and still path.
                val meta = eps.associate { it.episodeNumber to (it.name to it.stillPath) }
                @Suppress("UNCHECKED_CAST")
                (activity.seasonMetaCache as MutableMap<Int, Any?>)[contentId] = meta
                // The runnable gets a LinkedHashMap copy that keeps episode order, while the cache
                // holds the map built above.
                activity.runOnUiThread(MultiTaskRunnable(activity, list, LinkedHashMap(meta)))
            }
            else -> {
                val s = target as String
                val callback = extra as (Any?) -> Any?
                @Suppress("UNCHECKED_CAST")
                val input = input as List<ContentItem>?
                // Movie and series types are stored under two alternative names
                val targetKeys = when (s.lowercase()) {
                    "movie", "filme" -> setOf("movie", "filme")
                    "tv", "series" -> setOf("tv", "series")
                    else -> setOf(s.lowercase())
                }
                // For example, s = "Filme" and contentId 10 match an item with tmdbId 10 and type
                // "MOVIE". With no match or a null list, the callback receives null.
                val match = input?.find { item ->
                    item.tmdbId == contentId && targetKeys.any { item.type.equals(it, ignoreCase = true) }
                }
                callback.invoke(match)
            }
        }
        return Unit
    }
}
