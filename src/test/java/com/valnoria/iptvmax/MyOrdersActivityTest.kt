/*
 * Tests the signed-in user's own-requests screen over the shared pedidos/all document. Each test
 * seeds the list with pedido maps, signs in and sets up MyOrdersActivity. It then reads
 * adapter.data as Pedido items while changing the type, status and sort spinners. The request
 * helper drives the FAB's new-request dialog through its search results, and the until helper
 * polls the looper. The last test starts standin.StandInServer and clears ContentCache.contents to
 * check adding a request, rejecting a duplicate and the already-in-catalogue path.
 */
package com.valnoria.iptvmax

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.chat.ContentCache
import app.ui2.Pedido
import com.valnoria.iptvmax.model.ContentItem
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyOrdersActivityTest {
    private val pedidos get() = FirebaseFirestore.getInstance().collection("pedidos").document("all")

    @Before
    fun reset() {
        StartSupport.reset()
    }

    private fun entries() = StartSupport.await(pedidos.get()).get("data") as List<Map<String, Any?>>

    /**
     * contentId is derived from the timestamp, so Duna at 2000 gets contentId 2000; distinct times
     * keep the ids distinct. A missing reason is stored as an explicit null.
     */
    private fun pedido(id: String, who: String, type: String, title: String, status: String, at: Long, boosts: Int,
        reason: String? = null) = mapOf("id" to id, "mediaType" to type, "contentId" to at.toInt(), "userId" to who,
        "createdAt" to at, "status" to status, "title" to title, "boosts" to boosts, "denialReason" to reason)

    @Test
    fun ownRequestsFilterAndBoostWithoutAd() {
        StartSupport.signIn("ped@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(pedidos.set(mapOf("data" to listOf(pedido("p1", uid, "movie", "Duna", "pendente", 2000, 1),
            pedido("p2", uid, "tv", "Dark", "negado", 1000, 1), pedido("p3", "other", "movie", "Alien", "pendente", 3000, 1)))))

        val activity = Robolectric.buildActivity(MyOrdersActivity::class.java).setup().get()
        StartSupport.run(300)
        // Only the signed-in user's requests are listed, so Alien from "other" is missing. Newest
        // comes first: Duna (2000) before Dark (1000).
        assertEquals(listOf("Duna", "Dark"), activity.adapter.data.map { (it as Pedido).title })

        activity.findViewById<Spinner>(2131362747).setSelection(3)   // status: Negado
        StartSupport.run(200)
        assertEquals(listOf("Dark"), activity.adapter.data.map { (it as Pedido).title })

        // Boost needs a rewarded ad; with no fill the ad closes unseen and nothing is boosted.
        activity.findViewById<Spinner>(2131362747).setSelection(0)
        StartSupport.run(200)
        // The boost is triggered by invoking orderResultHandler directly with the first listed
        // request, without clicking a button.
        activity.adapter.orderResultHandler!!.invoke(activity.adapter.data[0] as Pedido)
        StartSupport.run(500)
        // All three entries are checked, including the other user's, and each must still hold 1
        // boost.
        assertEquals(listOf(1L, 1L, 1L), entries().map { (it["boosts"] as Number).toLong() })
    }

    private fun titles(a: MyOrdersActivity) = a.adapter.data.map { (it as Pedido).title }

    /** Lays the list out and returns each shown row's texts. */
    private fun rows(a: MyOrdersActivity): List<List<String>> {
        // Measuring and laying out by hand at 1080×1920 lets the RecyclerView attach its child
        // rows, whose texts are then read in display order.
        val list = a.findViewById<RecyclerView>(R.id.recyclerOrders)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { StartSupport.texts(list.getChildAt(it)) }
    }

    @Test
    fun everyFilterAndSortChoiceAndTheDenialReasonOnTheRow() {
        StartSupport.signIn("ped@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(pedidos.set(mapOf("data" to listOf(pedido("p1", uid, "movie", "Duna", "pendente", 2000, 3),
            pedido("p2", uid, "tv", "Dark", "negado", 1000, 1, "Sem legenda"), pedido("p3", uid, "movie", "Alien", "adicionado", 3000, 0),
            pedido("p4", uid, "tv", "Bones", "pendente", 4000, 5)))))
        val a = Robolectric.buildActivity(MyOrdersActivity::class.java).setup().get()
        StartSupport.run(300)
        fun pick(spinner: Int, position: Int): List<String?> {
            a.findViewById<Spinner>(spinner).setSelection(position)
            StartSupport.run(200)
            return titles(a)
        }
        // Filters stack. Type 1 gives movies, newest first: Alien 3000, Duna 2000. Type 2 gives
        // Bones 4000, Dark 1000. Status 1 keeps only pending, leaving Bones. Type 0 with pending
        // gives Bones, Duna. Status 2 gives Alien.
        assertEquals(listOf("Alien", "Duna"), pick(R.id.spinnerTypeUser, 1))
        assertEquals(listOf("Bones", "Dark"), pick(R.id.spinnerTypeUser, 2))
        assertEquals(listOf("Bones"), pick(R.id.spinnerStatusUser, 1))
        assertEquals(listOf("Bones", "Duna"), pick(R.id.spinnerTypeUser, 0))
        assertEquals(listOf("Alien"), pick(R.id.spinnerStatusUser, 2))
        pick(R.id.spinnerStatusUser, 0)
        // Sort 1 is oldest first (1000, 2000, 3000, 4000), sort 2 is A to Z, and sort 3 is Z to A.
        // Sort 4 is most boosts first: Bones 5, Duna 3, Dark 1, Alien 0.
        assertEquals(listOf("Dark", "Duna", "Alien", "Bones"), pick(R.id.spinnerSortUser, 1))
        assertEquals(listOf("Alien", "Bones", "Dark", "Duna"), pick(R.id.spinnerSortUser, 2))
        assertEquals(listOf("Duna", "Dark", "Bones", "Alien"), pick(R.id.spinnerSortUser, 3))
        assertEquals(listOf("Bones", "Duna", "Dark", "Alien"), pick(R.id.spinnerSortUser, 4))

        // A denied request shows its reason and no boost button; a pending one offers the boost.
        val shown = rows(a)
        // Under sort 4, row 2 is Dark, which is denied, and row 0 is Bones, which is pending.
        assertTrue(shown[2].toString(), "Motivo: Sem legenda" in shown[2] && "Impulsionar" !in shown[2])
        assertTrue(shown[0].toString(), "Impulsionar" in shown[0] && shown[0].none { it.startsWith("Motivo") })
    }

    /** Fills the "Novo pedido" dialog the FAB opens, waits for the results and picks the first one. */
    private fun request(a: MyOrdersActivity, query: String, series: Boolean) {
        a.findViewById<View>(R.id.fab).performClick()
        val form = ShadowDialog.getLatestDialog() as AlertDialog
        find(form.window!!.decorView, EditText::class.java)!!.setText(query)
        find(form.window!!.decorView, Spinner::class.java)!!.setSelection(if (series) 1 else 0)
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The search results open as a new dialog, so the helper waits until the latest dialog is
        // no longer the form.
        until { ShadowDialog.getLatestDialog() !== form }
        val results = find(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java)!!
        // performItemClick takes a view from the adapter's getView, so it picks the first result
        // without a layout pass.
        results.performItemClick(results.adapter.getView(0, null, results), 0, 0)
    }

    private fun <T : View> find(v: View, type: Class<T>): T? = if (type.isInstance(v)) type.cast(v)
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /**
     * Checks up to 100 times, advancing by 100 between tries. The final assertTrue fails the test
     * if the condition still does not hold.
     */
    private fun until(done: () -> Boolean) {
        repeat(100) { if (done()) return else StartSupport.run(100) }
        assertTrue(done())
    }

    @Test
    fun fabSearchPickDuplicateAndTitleAlreadyInCatalogue() {
        standin.StandInServer.start()
        // Clearing the cache makes the screen read the catalogue again; the same is done after
        // seedCatalogue so the seeded titles are seen.
        ContentCache.contents = null
        StartSupport.signIn("ped@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val a = Robolectric.buildActivity(MyOrdersActivity::class.java).setup().get()
        StartSupport.run(300)
        fun shown(text: String) = text in StartSupport.texts(a.window.decorView)

        request(a, "aurora", series = true)
        until { shown("Pedido enviado!") }
        val added = entries().single()
        // Searching "aurora" as a series must store the first result with its year and poster
        // path, the user's uid, status pendente and 0 boosts.
        assertEquals(listOf("Estação Aurora", "tv", 900101L, "2022", "/p900101.png", uid, "pendente", 0L),
            listOf(added["title"], added["mediaType"], (added["contentId"] as Number).toLong(), added["year"],
                added["posterPath"], added["userId"], added["status"], (added["boosts"] as Number).toLong()))
        until { titles(a) == listOf("Estação Aurora") }

        request(a, "aurora", series = true)
        until { shown("Pedido já existe") }
        // Sending the same request again must show the duplicate message and leave the list at one
        // entry.
        assertEquals(1, entries().size)

        // A title the catalogue already has is not requested: the dialog offers its details.
        StartSupport.seedCatalogue()
        ContentCache.contents = null
        request(a, "relojoeiro", series = false)
        until { ShadowDialog.getLatestDialog().isShowing && "Conteúdo já existe" in StartSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(100)
        val details = shadowOf(a).nextStartedActivity
        assertEquals(DetalhesFilmeActivity::class.java.name, details.component!!.className)
        // Confirming the dialog must open the movie details for 900004 without adding a request.
        assertEquals(900004, (details.getSerializableExtra("content_item") as ContentItem).tmdbId)
        assertEquals(1, entries().size)
    }
}
