/*
 * Tests the admin request-management screen against one Firestore document, pedidos/all, whose
 * data field holds every request as a list. Each test seeds that list and signs in with a role
 * through StartSupport. It then sets up ManageOrdersActivity and advances the looper so the data
 * loads. Rows are matched by their texts, and buttons and dialog inputs are found by walking the
 * view tree. The confirm helper checks the latest AlertDialog's title before pressing its positive
 * button. The requesters helper stores a FirebaseMessaging token for the given users, so the
 * pushes sent on approval can be read back from FirebaseMessaging.DELIVERED.
 */
package com.valnoria.iptvmax

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManageOrdersActivityTest {
    private val db get() = FirebaseFirestore.getInstance()
    private val pedidos get() = db.collection("pedidos").document("all")

    @Before
    fun reset() {
        StartSupport.reset()
    }

    private fun open(role: String): ManageOrdersActivity {
        val uid = StartSupport.signInWithRole(role)
        val activity = Robolectric.buildActivity(ManageOrdersActivity::class.java).setup().get()
        StartSupport.run(1000)
        return activity
    }

    @Test
    fun adminSeesRequestsGroupedByTitleAndDeniesOne() {
        val now = System.currentTimeMillis()
        fun order(uid: String, type: String, id: Int, title: String, boosts: Int = 0) = mapOf("userId" to uid, "mediaType" to type,
            "tmdbId" to id, "contentId" to id, "title" to title, "status" to "pendente", "createdAt" to now, "boosts" to boosts)
        // Two requests for movie 101 are expected to merge into one row reading "2 pedidos", with
        // their boosts summed: 2 + 1 = 3. The tv request forms its own row with 0. The pending
        // counts count titles, not requests, hence "Filmes 1 · Séries 1".
        StartSupport.await(pedidos.set(mapOf("data" to listOf(order("u1", "movie", 101, "Filme A", 2),
            order("u2", "movie", 101, "Filme A", 1), order("u1", "tv", 202, "Série B")))))
        val activity = open("admin")
        assertEquals("Pendentes: Filmes 1 · Séries 1", activity.textPendingCounts.text.toString())
        val shown = StartSupport.texts(activity.recycler)
        assertTrue(shown.toString(), shown.containsAll(listOf("Filme A", "Filme · — · 2 pedidos · 🔥 3",
            "Série B", "Série · — · 1 pedidos · 🔥 0")))

        // "Negar" on the series row, with a reason.
        val row = (0..1).map { activity.recycler.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { "Série B" in StartSupport.texts(it) }
        findButton(row, "Negar")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog.window!!.decorView)!!.setText("Indisponível")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)

        val saved = (StartSupport.await(pedidos.get()).get("data") as List<*>).map { it as Map<*, *> }
        // Denying one title rewrites only its entry, at index 2: status becomes negado and
        // denialReason is stored. The two movie entries stay pendente.
        assertEquals(listOf("pendente", "pendente", "negado"), saved.map { it["status"] })
        assertEquals("Indisponível", saved[2]["denialReason"])
    }

    /**
     * Searches depth first and returns the first Button whose text equals the label exactly, or
     * null if there is none.
     */
    private fun findButton(v: android.view.View, label: String): Button? = when (v) {
        is Button -> v.takeIf { it.text.toString() == label }
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findButton(v.getChildAt(it), label) }
        else -> null
    }

    private fun findEdit(v: android.view.View): EditText? = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }

    /**
     * This order has no boosts field, and createdAt defaults to now; the filter test passes an
     * older time to exercise the date spinner.
     */
    private fun order(uid: String, type: String, id: Int, title: String, at: Long = System.currentTimeMillis()) = mapOf("userId" to uid,
        "mediaType" to type, "tmdbId" to id, "contentId" to id, "title" to title, "status" to "pendente", "createdAt" to at)

    private fun requesters(vararg uids: String) {
        standin.StandInServer.start()
        // Clearing DELIVERED makes single() and the toast counts later in the test see only the
        // pushes this test sends.
        FirebaseMessaging.DELIVERED.clear()
        val token = StartSupport.await(FirebaseMessaging.getInstance().token)
        // Every listed user gets the same token under data.fcm_token; users not listed have none.
        uids.forEach { StartSupport.await(db.collection("users").document(it).set(mapOf("data" to mapOf("fcm_token" to token)))) }
    }

    private fun statuses() = (StartSupport.await(pedidos.get()).get("data") as List<*>).map { (it as Map<*, *>)["status"] }

    /** Confirms the latest dialog, checking its title, and waits for the toasts of the pushes it sends. */
    private fun confirm(title: String, pushes: Int = 0) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(title, shadowOf(dialog).title.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var waited = 0
        // The loop runs at least once. It keeps advancing by 500 while fewer toasts than pushes
        // are shown, for at most 20 rounds. With pushes = 0 it runs exactly once.
        do StartSupport.run(500) while (ShadowToast.shownToastCount() < pushes && ++waited < 20)
    }

    @Test
    fun approvingATitleMarksItAddedAndNotifiesItsRequesters() {
        StartSupport.await(pedidos.set(mapOf("data" to listOf(order("u1", "movie", 101, "Filme A"), order("u2", "tv", 202, "Série B")))))
        requesters("u1")
        val activity = open("admin")
        val row = (0..1).map { activity.recycler.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { "Filme A" in StartSupport.texts(it) }
        findButton(row, "Aprovar")!!.performClick()
        // Approving asks twice: the first dialog marks the title as added, and the second asks
        // whether to notify its requesters.
        confirm("Marcar como adicionado?")
        assertEquals(listOf("adicionado", "pendente"), statuses())

        confirm("Notificar solicitantes?", pushes = 1)
        val push = FirebaseMessaging.DELIVERED.single()
        assertEquals("Filme A já está disponível!", push["body"])
        // The push data values are strings, so tmdbId arrives as "101", not 101.
        assertEquals(mapOf("mediaType" to "movie", "tmdbId" to "101"), push["data"])
        assertEquals("Solicitantes notificados", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun filtersThenSyncsPendingRequestsWithTheCatalogueAndNotifies() {
        // Ten days back: 10 × 24 × 3600 × 1000 = 864,000,000 ms, so this request falls outside the
        // recent-date filter.
        val old = System.currentTimeMillis() - 10L * 24 * 3600 * 1000
        StartSupport.await(pedidos.set(mapOf("data" to listOf(order("u1", "movie", 900001, "Maré"),
            order("u2", "tv", 900101, "Série Nova", old), order("u1", "movie", 5, "Fora do catálogo")))))
        StartSupport.seedCatalogue()
        requesters("u1", "u2")
        val activity = open("admin")
        // Type position 2 shows only series. Further down, the type is reset to 0 before date
        // position 2 is chosen, which drops the ten-day-old series request and leaves the two made
        // now.
        activity.spinnerType.setSelection(2)
        StartSupport.run(1000)
        assertEquals(listOf("Série Nova"), titles(activity))
        activity.spinnerType.setSelection(0)
        activity.spinnerDate.setSelection(2)
        StartSupport.run(1000)
        assertEquals(setOf("Maré", "Fora do catálogo"), titles(activity).toSet())

        // Sync is expected to ignore the screen filters. It marks ids 900001 and 900101, which the
        // seeded catalogue holds, as adicionado, including the series hidden by the date filter.
        // Id 5 stays pendente.
        activity.buttonSync.performClick()
        StartSupport.run(3000)
        assertEquals(listOf("adicionado", "adicionado", "pendente"), statuses())
        confirm("Notificar solicitantes?", pushes = 2)
        assertEquals(setOf(mapOf("mediaType" to "movie", "tmdbId" to "900001"), mapOf("mediaType" to "tv", "tmdbId" to "900101")),
            FirebaseMessaging.DELIVERED.map { it["data"] }.toSet())
    }

    /**
     * Takes the first text of each bound row, so every adapter position must already have a view
     * holder.
     */
    private fun titles(activity: ManageOrdersActivity) = (0 until activity.recycler.adapter!!.itemCount)
        .map { StartSupport.texts(activity.recycler.findViewHolderForAdapterPosition(it)!!.itemView).first() }

    @Test
    fun nonAdminIsTurnedAway() {
        val activity = open("user")
        // A non-admin role must get the toast and have the screen finish.
        assertEquals("Acesso negado", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
