/*
 * Checks whether a requested title already exists in the contents catalog before an order is filed
 * from the orders screen. Kind 1 is the default of the secondary constructor and starts the
 * search. It builds a kind 2 copy, wraps it in a contents result callback keyed by the adapter id,
 * and feeds it either the cached contents or a background loader. Kinds 0 and 2 receive the
 * matched item or null. They either show the existing-item dialog on the UI thread or, for kind 2,
 * read the pedidos/all document to go on with the order.
 */
package app.callbacks2

import app.chat.ContentCache
import app.chat.ContentsLoader
import app.chat.ContentsCallback as ContentsResultCallback
import app.callbacks2.SearchItem as OrderItem
import callbacks.ChatCallback as OrdersDocumentCallback
import callbacks.RequestItem
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.model.ContentItem
import java.util.Locale

class ContentFilterCallback(
    private val type: String,
    private val activity: MyOrdersActivity,
    private val adapter: OrderItem,
    private val uid: String,
    private val kind: Int,
) : (Any?) -> Any? {

    constructor(
        activity: MyOrdersActivity,
        adapter: OrderItem,
        type: String,
        uid: String
    ) : this(type, activity, adapter, uid, 1)

    /**
     * The return value is always Unit, so callers only get the side effects.
     */
    override fun invoke(p1: Any?): Any? {
        val loader: Any = Unit

        when (kind) {
            0 -> {
                val item = p1 as ContentItem?
                val itemTypeNorm = item?.type?.lowercase(Locale.ROOT)
                // Matching ignores case. With type "series", an item whose type is "TV" lowercases
                // to "tv" and matches. Any other filter value must equal the lowercased item type
                // exactly.
                val matchesFilter = when (type) {
                    "movie" -> itemTypeNorm == "movie"
                    "series" -> itemTypeNorm == "series" || itemTypeNorm == "tv"
                    else -> itemTypeNorm == type
                }
                if (item == null || !matchesFilter) {
                    // A miss hands a new kind 1 instance, built through the secondary constructor,
                    // to a ContentsLoader run on a fresh thread.
                    val contentsCallback = ContentFilterCallback(activity, adapter, type, uid)
                    val bgLoader = ContentsLoader(contentsCallback, activity)
                    Thread(bgLoader).start()
                } else {
                    val item2 = item
                    activity.runOnUiThread(
                        ShowExistingDialogTask(
                            0,
                            activity,
                            item2
                        ))
                }
            }

            1 -> {
                val orderId = adapter.id
                val matched = ContentFilterCallback(type, activity, adapter, uid, 2)
                val postCb = ContentsResultCallback(matched, orderId)
                val cached = ContentCache.contents
                // A non-null cache skips the background thread, so postCb runs at once on the
                // calling thread.
                if (cached != null) {
                    postCb.invoke(cached)
                } else {
                    val bgLoader = ContentsLoader(activity, postCb)
                    Thread(bgLoader).start()
                }
            }

            else -> {
                val item = p1 as ContentItem?
                val itemTypeNorm = item?.type?.lowercase(Locale.ROOT)
                val matchesFilter = when (type) {
                    "movie" -> itemTypeNorm == "movie"
                    "series" -> itemTypeNorm == "series" || itemTypeNorm == "tv"
                    else -> itemTypeNorm == type
                }
                if (item == null || !matchesFilter) {
                    // With no matching item, the shared orders document is fetched. The adapter's
                    // id, title, year and poster path, together with uid, go to the success
                    // callback.
                    val task = activity.getFirestore().collection("pedidos").document("all").get()
                    val ordersCallback = OrdersDocumentCallback(activity, RequestItem(adapter.id, adapter.title, adapter.year, adapter.posterPath), uid, 7)
                    task.addOnSuccessListener(SuccessCallbackRouter(ordersCallback, 29))
                        .addOnFailureListener(OrdersFailureHandler(activity, 1))
                } else {
                    val item2 = item
                    activity.runOnUiThread(
                        ShowExistingDialogTask(
                            1,
                            activity,
                            item2
                        ))
                }
            }
        }
        return loader
    }
}
