package com.valnoria.iptvmax

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import app.ui2.Pedido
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyOrdersActivityTest {
    private val pedidos get() = FirebaseFirestore.getInstance().collection("pedidos").document("all")

    @Before
    fun reset() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
    }

    private fun entries() = StartSupport.await(pedidos.get()).get("data") as List<Map<String, Any?>>

    @Test
    fun ownRequestsFilterBoostWithoutAdAndRequestATitle() {
        StartSupport.signIn("ped@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        fun pedido(id: String, who: String, type: String, title: String, status: String, at: Long) = mapOf("id" to id,
            "mediaType" to type, "contentId" to at.toInt(), "userId" to who, "createdAt" to at, "status" to status,
            "title" to title, "boosts" to 1)
        StartSupport.await(pedidos.set(mapOf("data" to listOf(pedido("p1", uid, "movie", "Duna", "pendente", 2000),
            pedido("p2", uid, "tv", "Dark", "negado", 1000), pedido("p3", "other", "movie", "Alien", "pendente", 3000)))))

        val activity = Robolectric.buildActivity(MyOrdersActivity::class.java).setup().get()
        StartSupport.run(300)
        assertEquals(listOf("Duna", "Dark"), activity.adapter.data.map { (it as Pedido).title })

        activity.findViewById<Spinner>(2131362747).setSelection(3)   // status: Negado
        StartSupport.run(200)
        assertEquals(listOf("Dark"), activity.adapter.data.map { (it as Pedido).title })

        // Boost needs a rewarded ad; with no fill the ad closes unseen and nothing is boosted.
        activity.findViewById<Spinner>(2131362747).setSelection(0)
        StartSupport.run(200)
        activity.adapter.orderResultHandler!!.invoke(activity.adapter.data[0] as Pedido)
        StartSupport.run(500)
        assertEquals(listOf(1L, 1L, 1L), entries().map { (it["boosts"] as Number).toLong() })

        activity.findViewById<android.view.View>(2131362281).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RequestContentActivity::class.java.name, next.component!!.className)
        fun send(title: String, tmdb: String): RequestContentActivity {
            val form = Robolectric.buildActivity(RequestContentActivity::class.java, next).setup().get()
            form.findViewById<EditText>(R.id.requestTitleInput).setText(title)
            form.findViewById<EditText>(R.id.requestTmdbInput).setText(tmdb)
            form.findViewById<Button>(R.id.requestSendButton).performClick()
            StartSupport.run(300)
            return form
        }
        assertTrue(send("Matrix", "603").isFinishing)
        assertEquals("Pedido enviado", ShadowToast.getTextOfLatestToast())
        val added = entries().last()
        assertEquals(listOf("Matrix", 603L, uid, "pendente", "movie"),
            listOf(added["title"], (added["contentId"] as Number).toLong(), added["userId"], added["status"], added["mediaType"]))

        send("Matrix", "603")
        assertEquals("Pedido já existe", ShadowToast.getTextOfLatestToast())
        assertEquals(4, entries().size)
    }
}
