package com.valnoria.iptvmax

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManageOrdersActivityTest {
    private val db get() = FirebaseFirestore.getInstance()
    private val pedidos get() = db.collection("pedidos").document("all")

    @Before
    fun reset() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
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
        assertEquals(listOf("pendente", "pendente", "negado"), saved.map { it["status"] })
        assertEquals("Indisponível", saved[2]["denialReason"])
    }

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

    @Test
    fun nonAdminIsTurnedAway() {
        val activity = open("user")
        assertEquals("Acesso negado", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
