/*
 * Runs a follow-up picked by the action code when a Task fails, casting the three constructor
 * arguments to what that action expects. Action 0 shows a "Carregando..." dialog and calls
 * requestSignedUrl on TokenManager for the stored path, handing success and failure to listeners
 * that share the dialog and activity. Actions 1 and 2 call set with merge on a DocumentReference,
 * passing a value built from one "data" pair, then report through the boolean callback. Any other
 * code groups the order maps by media type and content id, builds one OrderSummary per group,
 * filters and orders them by the activity's two spinners and pushes the result into its adapter.
 */
package app.callbacks2

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.SetOptions
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.ManageOrdersActivity
import app.view.MultiTypeHolder
import app.media.TokenManager
import app.sorting.ChannelComparator
import app.ui2.OrderSummary
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

/**
 * The fields are typed Any and cast per action, so passing arguments in the wrong order or for the
 * wrong action throws ClassCastException.
 */
class OrderFailureHandler(val first: Any, val action: Int, val second: Any, val third: Any) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        when(action) {
            0 -> {
                val activity = first as DetalhesFilmeActivity
                val str = second as String
                val ref = third as kotlin.jvm.internal.u_2<*>
                val DEFAULT_VALUE = DetalhesFilmeActivity.DEFAULT_VALUE
                // The dialog is shown before the request so the user sees progress while the
                // signed URL is fetched.
                val loadingDialog = MultiTypeHolder(activity, 23)
                loadingDialog.showDialog("Carregando...")
                androidx.concurrent.futures.m_2.u("Movie download (fail->fallback): requesting signed for path=", str, "SignedUrlDebug")
                // Both listeners get code 1 plus the same dialog holder and ref, so whichever
                // fires has access to the dialog opened above.
                TokenManager.lock.getInstance(activity).requestSignedUrl(str, SignedUrlSuccessListener2(1, loadingDialog, activity, ref), SignedUrlFailureListener(1, loadingDialog, activity, ref))
            }
            1 -> {
                // A one-element array of nullable pairs is filled below and spread into w5.u_2.R.
                val pairs = arrayOfNulls<v5.e_2<String, Any>>(1)
                val data = first as HashMap<String, Any>
                val doc = second as DocumentReference
                val callback = third as BoolCallback
                val DEFAULT_VALUE = DetalhesFilmeActivity.DEFAULT_VALUE
                pairs[0] = v5.e_2("data", p2.q.S(data))
                // SetOptions.merge() leaves fields of the document not named in the written value
                // untouched; success goes through FilmeActionCallback with code 1 and
                // SuccessListener code 29, failure through CallbackDispatcher code 3.
                doc.set(w5.u_2.R(*pairs), SetOptions.merge())
                    .addOnSuccessListener(SuccessListener(FilmeActionCallback(callback, 1), 29))
                    .addOnFailureListener(CallbackDispatcher(callback, 3))
            }
            2 -> {
                val pairs = arrayOfNulls<v5.e_2<String, Any>>(1)
                val data = first as HashMap<String, Any>
                val doc = second as DocumentReference
                val callback = third as BoolCallback
                val DEFAULT_VALUE = DetalhesSeriesActivity.DEFAULT_VALUE
                pairs[0] = v5.e_2("data", p2.q.S(data))
                // Same write as action 1, routed through the series listeners:
                // BooleanCallbackAction code 1 with SuccessCallbackRouter code 5, and
                // CallbackDispatcher code 6 on failure.
                doc.set(w5.u_2.R(*pairs), SetOptions.merge())
                    .addOnSuccessListener(SuccessCallbackRouter(BooleanCallbackAction(callback, 1), 5))
                    .addOnFailureListener(CallbackDispatcher(callback, 6))
            }
            else -> {
                // Every element of list must be a Map, or the cast inside the loop throws
                // ClassCastException.
                val list = first as ArrayList<*>
                val manageActivity = second as ManageOrdersActivity
                val map = third as LinkedHashMap<Any, Any>
                val DEFAULT_VALUE = ManageOrdersActivity.DEFAULT_VALUE
                // Group the orders by (media type, content id)
                val linkedHashMap = LinkedHashMap<v5.e_2<String, Int>, Any>()
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    val orderMap = next as Map<*, *>
                    // A missing mediaType becomes "" and is lowercased with Locale.ROOT, and a
                    // missing or non-numeric contentId becomes 0; e.g. {mediaType "TV", contentId
                    // 42} and {mediaType "tv", contentId 42.0} land in one group keyed ("tv", 42).
                    var mediaType = orderMap.get("mediaType") as? String
                    if (mediaType == null) {
                        mediaType = ""
                    }
                    val lowercase = mediaType.lowercase(Locale.ROOT)
                    val contentId = (orderMap.get("contentId") as? Number)?.toInt() ?: 0
                    val item = v5.e_2(lowercase, Integer.valueOf(contentId))
                    // The LinkedHashMap keeps groups in the order their first order appears, and a
                    // group list is created only when an order is added, so no group is empty.
                    var group = linkedHashMap.get(item)
                    if (group == null) {
                        group = ArrayList<Any?>()
                        linkedHashMap.put(item, group)
                    }
                    (group as ArrayList<Any?>).add(next)
                }
                val orderSummaries = ArrayList<OrderSummary>(linkedHashMap.size)
                for (entry in linkedHashMap.entries) {
                    val groupOrders = entry.value as ArrayList<*>
                    // A group keeps "misto" unless the check below finds exactly one status value.
                    var statusSummary = "misto"
                    // Both values are read back from the group key; the String and Number casts
                    // must match the types placed into the key above.
                    val orderId = entry.key.a as String
                    val endorsementScore = (entry.key.b as Number).toInt()
                    val totalEndorsements = groupOrders.size
                    val statuses = ArrayList<String>()
                    val statusIterator = groupOrders.iterator()
                    while (statusIterator.hasNext()) {
                        // Orders whose status is missing or not a String add nothing to statuses.
                        val status = (statusIterator.next() as Map<*, *>).get("status") as? String
                        if (status != null) {
                            statuses.add(status)
                        }
                    }
                    val distinctStatuses = w5.j.T0(statuses)
                    // Only when w5.j.T0(statuses) has exactly one element does that element
                    // replace "misto".
                    if (distinctStatuses.size == 1) {
                        statusSummary = w5.j.r0(distinctStatuses) as String
                    }
                    // The most recently created order of the group
                    var latestOrder: Map<*, *>? = null
                    var latestCreatedAt = 0L
                    for (element in groupOrders) {
                        val order = element as Map<*, *>
                        val createdAt = (order.get("createdAt") as? Number)?.toLong() ?: 0L
                        // The first order is always taken, then only a strictly larger createdAt
                        // replaces it, so ties keep the earlier order; e.g. createdAt 5, 9, 9
                        // picks the second order. A missing createdAt counts as 0.
                        if (latestOrder == null || createdAt > latestCreatedAt) {
                            latestCreatedAt = createdAt
                            latestOrder = order
                        }
                    }
                    // Since no group is empty, this loop always sets maxCreatedAt, so the 0L
                    // fallback below only guards the nullable type.
                    var maxCreatedAt = null as Long?
                    for (element in groupOrders) {
                        val createdAt = ((element as Map<*, *>).get("createdAt") as? Number)?.toLong() ?: 0L
                        if (maxCreatedAt == null || createdAt > maxCreatedAt) {
                            maxCreatedAt = createdAt
                        }
                    }
                    val createdAtValue = maxCreatedAt ?: 0L
                    // The boost count is looked up by the two key values joined with a colon, e.g.
                    // "movie:42" for "movie" and 42; a missing entry gives 0 boosts.
                    val countValue = map.get("$orderId:$endorsementScore") ?: 0
                    val boostCount = (countValue as Number).toInt()
                    // Title, year and poster come from the latest order; a year stored as a number
                    // is not a String, so it becomes null.
                    val title = latestOrder?.get("title") as? String
                    val year = latestOrder?.get("year") as? String
                    val posterPath = latestOrder?.get("posterPath") as? String
                    // denialReason is read only when the status summary passes the Q5.q.U check
                    // against "negado"; every other group gets null.
                    val denialReason = if (Q5.q.U(statusSummary, "negado")) latestOrder?.get("denialReason") as? String else null
                    orderSummaries.add(OrderSummary(orderId, endorsementScore, totalEndorsements, boostCount, statusSummary, title, year, posterPath, createdAtValue, denialReason, false))
                }
                val statusSpinner = manageActivity.spinnerStatus
                val selectedItem = statusSpinner.getSelectedItem()
                var statusFilter = selectedItem as? String
                if (statusFilter == null) {
                    statusFilter = "Todos"
                }
                val filtered = ArrayList<OrderSummary>()
                for (candidate in orderSummaries) {
                    val summary = candidate as OrderSummary
                    var matches = true
                    when (statusFilter) {
                        "Negado" -> {
                            matches = Q5.q.U(summary.statusSummary, "negado")
                        }
                        "Adicionado" -> {
                            matches = Q5.q.U(summary.statusSummary, "adicionado")
                        }
                        "Misto" -> {
                            matches = Q5.q.U(summary.statusSummary, "misto")
                        }
                        "Pendente" -> {
                            matches = Q5.q.U(summary.statusSummary, "pendente")
                        }
                    }
                    if (matches) {
                        filtered.add(summary)
                    }
                }
                val sortSpinner = manageActivity.spinnerSort
                val selectedItem2 = sortSpinner.getSelectedItem()
                var sortOption = selectedItem2 as? String
                if (sortOption == null) {
                    // With no String selection the sort falls to the else branch, the same one
                    // "Mais recentes" reaches.
                    sortOption = "Mais recentes"
                }
                // Each option passes the filtered list and a different ChannelComparator code to
                // w5.j.J0; "Z-A" additionally passes that result through Q5.e_2 with 1.
                val sortedOrders = when(sortOption) {
                    "A-Z" -> {
                        Q5.q.V()
                        val sorted = w5.j.J0(filtered, ChannelComparator(15))
                        sorted
                    }
                    "Z-A" -> {
                        Q5.q.V()
                        val sortedDesc = w5.j.J0(filtered, ChannelComparator(16))
                        Q5.e_2(sortedDesc, 1)
                    }
                    "Mais antigos" -> w5.j.J0(filtered, ChannelComparator(17))
                    "Mais pedidos" -> w5.j.J0(filtered, ChannelComparator(18))
                    "Mais impulsionados" -> w5.j.J0(filtered, ChannelComparator(19))
                    else -> w5.j.J0(filtered, ChannelComparator(20))
                }
                val adapter = manageActivity.ordersAdapter
                // The adapter's items are replaced wholesale, so notifyDataSetChanged is needed to
                // redraw every row rather than just the changed ones.
                adapter.items = sortedOrders
                adapter.notifyDataSetChanged()
            }
        }
    }
}
