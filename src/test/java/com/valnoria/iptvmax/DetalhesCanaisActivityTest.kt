/*
 * Tests DetalhesCanaisActivity for each way it is opened: grid extras id and title, a whole
 * Channel plus its stream list, and a feed mention's channel_id and channel_title. Channels come
 * from CanaisActivityTest.seedChannels in setUp, or from a config/channels document that a test
 * writes. The tests check the screen's texts, its ad view and the play button's state; play must
 * start PlayerChannelActivity with the stream list. open() and started() wrap building the screen
 * and polling for the next started intent.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.valnoria.iptvmax.model.Channel

@RunWith(RobolectricTestRunner::class)
class DetalhesCanaisActivityTest {
    @Before
    fun setUp() {
        StartSupport.reset()
        StartSupport.signIn("ana@example.com", "segredo1")
        // This test expects the seeded channels to include c2, "Bola Viva" in "Esportes" with a
        // single stream.
        CanaisActivityTest.seedChannels()
    }

    @Test
    fun channelResolvedByIdAndPlayOpensThePlayer() {
        // The extras the channel grid sends.
        val intent = Intent(RuntimeEnvironment.getApplication(), DetalhesCanaisActivity::class.java)
            .putExtra("id", "c2").putExtra("title", "Bola Viva").putExtra("type", "channel")
        val screen = Robolectric.buildActivity(DetalhesCanaisActivity::class.java, intent).setup().get()
        StartSupport.run(1500)
        val texts = StartSupport.texts(screen.window.decorView)
        // "1 servidor(es)" counts the channel's stream URLs.
        assertTrue(texts.toString(), texts.containsAll(listOf("Bola Viva", "Esportes", "1 servidor(es)")))

        screen.findViewById<View>(R.id.button).performClick()
        var player: Intent? = null
        // Polls up to 100 times with a 200 run between tries; once an intent is found the
        // remaining iterations do nothing, and if none ever appears the !! below fails.
        repeat(100) { if (player == null) { player = shadowOf(screen).nextStartedActivity; StartSupport.run(200) } }
        assertEquals(PlayerChannelActivity::class.java.name, player!!.component!!.className)
        // The player receives the stream list under STREAM_URLS, here c2's one URL.
        assertEquals(arrayListOf("https://live.example/c2.m3u8"), player!!.getStringArrayListExtra("STREAM_URLS"))
    }

    /**
     * setClass puts the component on a bare Intent(), so intents that carry only extras still open
     * this activity.
     */
    private fun open(intent: Intent): DetalhesCanaisActivity =
        Robolectric.buildActivity(DetalhesCanaisActivity::class.java, intent.setClass(RuntimeEnvironment.getApplication(), DetalhesCanaisActivity::class.java))
            .setup().get().also { StartSupport.run(1500) }

    private fun started(screen: DetalhesCanaisActivity): Intent {
        // Returns the first started intent, or throws after 100 empty polls.
        repeat(100) { shadowOf(screen).nextStartedActivity?.let { return it }; StartSupport.run(200) }
        throw AssertionError("nothing started")
    }

    @Test
    fun premiumUserOpensTheChannelTheGridHandsOverWithoutAds() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Setting data.premium to true is what must hide the ad view below.
        StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid).update(mapOf("data.premium" to true)))
        // The channel itself in the extras, as the channels screen's result handler sends it.
        val canal = Channel("c9", "Cine Noite", "", listOf("https://live.example/c9a.m3u8", "https://live.example/c9b.m3u8"), "films", "Filmes", true, true)
        // Passes the Channel under "canal" and its URLs under "streamUrls", the way the channels
        // screen's result handler sends them.
        val screen = open(Intent().putExtra("canal", canal).putStringArrayListExtra("streamUrls", ArrayList(canal.streamUrls)))
        assertEquals(View.GONE, screen.binding.adView.visibility)
        val texts = StartSupport.texts(screen.window.decorView)
        // Two URLs give "2 servidor(es)".
        assertTrue(texts.toString(), texts.containsAll(listOf("Cine Noite", "Filmes", "2 servidor(es)")))
        screen.binding.button.performClick()
        val player = started(screen)
        assertEquals(PlayerChannelActivity::class.java.name, player.component!!.className)
        assertEquals(ArrayList(canal.streamUrls), player.getStringArrayListExtra("STREAM_URLS"))
        // The first stream URL also goes to the player as "url".
        assertEquals("https://live.example/c9a.m3u8", player.getStringExtra("url"))
    }

    @Test
    fun channelWithoutStreamsUnavailableOrUnknown() {
        // set without merge replaces the seeded channelsData, so only c4 and c5 exist for the rest
        // of this test.
        StartSupport.await(FirebaseFirestore.getInstance().document("config/channels").set(mapOf("channelsData" to listOf(
            mapOf("id" to "c4", "name" to "Mudo", "categoryName" to "Notícias", "streamUrls" to emptyList<String>()),
            mapOf("id" to "c5", "name" to "Fora do Ar", "categoryName" to "Notícias", "streamUrls" to listOf("https://live.example/c5.m3u8"), "isAvailable" to false)))))
        // A feed mention opens a channel by id (channel_id / channel_title).
        val mute = open(Intent().putExtra("channel_id", "c4").putExtra("channel_title", "Mudo"))
        // No premium flag is set in this test, so the ad view shows.
        assertEquals(View.VISIBLE, mute.binding.adView.visibility)
        assertTrue(StartSupport.texts(mute.window.decorView).contains("0 servidor(es)"))
        // An empty streamUrls list gives "0 servidor(es)" and a disabled play button.
        assertTrue(!mute.binding.button.isEnabled)

        val off = open(Intent().putExtra("id", "c5").putExtra("title", "Fora do Ar"))
        // isAvailable false shows "Canal indisponível" and disables play even though a stream URL
        // exists.
        assertTrue(StartSupport.texts(off.window.decorView).contains("Canal indisponível"))
        assertTrue(!off.binding.button.isEnabled)

        val unknown = open(Intent().putExtra("id", "c404"))
        // An id absent from channelsData finishes the screen with the toast "Canal não
        // encontrado".
        assertTrue(unknown.isFinishing)
        assertEquals("Canal não encontrado", ShadowToast.getTextOfLatestToast())
    }
}
