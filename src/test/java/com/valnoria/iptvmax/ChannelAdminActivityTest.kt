package com.valnoria.iptvmax

import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelAdminActivityTest {
    private val db get() = FirebaseFirestore.getInstance()
    private val channels get() = db.collection("config").document("channels")

    @Before
    fun reset() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
    }

    private fun open(role: String): ChannelAdminActivity {
        StartSupport.signInWithRole(role)
        val activity = Robolectric.buildActivity(ChannelAdminActivity::class.java).setup().get()
        StartSupport.run(1000)
        return activity
    }

    @Test
    fun adminSeesTheChannelsAndRewritesTheStreamHost() {
        StartSupport.await(db.collection("config").document("channel_categories").set(mapOf("categoriesData" to
            listOf(mapOf("id" to "cat1", "name" to "Notícias", "isAdult" to false)))))
        StartSupport.await(channels.set(mapOf("channelsData" to listOf(mapOf("id" to "c1", "name" to "Canal Um",
            "logoUrl" to "https://media-old.example/logo.png", "idApi" to "1",
            "streamUrls" to listOf("https://MEDIA-OLD.example/live/1.m3u8", "https://other.example/1.m3u8"),
            "categoryId" to "cat1", "isPremium" to false, "isAdult" to false, "isAvailable" to true)))))
        val activity = open("admin")
        val rv = activity.findViewById<RecyclerView>(R.id.channelsRecyclerView)
        assertTrue(StartSupport.texts(rv).contains("Canal Um"))

        activity.findViewById<android.view.View>(R.id.reorderChannelsBtn).performClick()
        StartSupport.run(500)
        val saved = (StartSupport.await(channels.get()).get("channelsData") as List<*>).single() as Map<*, *>
        assertEquals(listOf("https://media-new.example/live/1.m3u8", "https://other.example/1.m3u8"), saved["streamUrls"])
        assertEquals("https://media-new.example/logo.png", saved["logoUrl"])
        assertEquals("Canal Um", saved["name"])
    }

    @Test
    fun nonAdminIsTurnedAway() {
        assertTrue(open("user").isFinishing)
    }
}
