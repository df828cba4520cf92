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
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class DetalhesCanaisActivityTest {
    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        StandInServer.start()
        StartSupport.signIn("ana@example.com", "segredo1")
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
        assertTrue(texts.toString(), texts.containsAll(listOf("Bola Viva", "Esportes", "1 servidor(es)")))

        screen.findViewById<View>(R.id.button).performClick()
        var player: Intent? = null
        repeat(100) { if (player == null) { player = shadowOf(screen).nextStartedActivity; StartSupport.run(200) } }
        assertEquals(PlayerChannelActivity::class.java.name, player!!.component!!.className)
        assertEquals(arrayListOf("https://live.example/c2.m3u8"), player!!.getStringArrayListExtra("STREAM_URLS"))
    }
}
