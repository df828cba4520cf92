package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.google.firebase.firestore.SetOptions
import app.downloads.ui.DownloadStore
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class DetalhesFilmeActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        StandInServer.start()
        DownloadStore.refresh(RuntimeEnvironment.getApplication())
        StartSupport.signIn("ana@example.com", "segredo1")
    }

    /** Opened as the movies grid opens it: content_type and tmdbId only. */
    private fun open(): DetalhesFilmeActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetalhesFilmeActivity::class.java)
            .putExtra("content_type", "movie").putExtra("tmdbId", 900001)
        val screen = Robolectric.buildActivity(DetalhesFilmeActivity::class.java, intent).setup().get()
        StartSupport.run(3000)
        return screen
    }

    private fun nextStarted(activity: Activity): Intent {
        repeat(100) {
            shadowOf(activity).nextStartedActivity?.let { return it }
            StartSupport.run(200)
        }
        throw AssertionError("nothing started")
    }

    private fun userData(): Map<*, *> = StartSupport.await(
        db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid).get()).get("data") as Map<*, *>

    @Test
    fun detailsFavouriteAndSignedPlay() {
        val screen = open()
        val texts = StartSupport.texts(screen.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("A Última Maré", "Marta Albuquerque", "Tomás Vilela")))
        assertEquals("2021", screen.findViewById<TextView>(R.id.sub_title).text.toString())
        assertEquals(String.format("%.1f", 7.4), screen.findViewById<TextView>(R.id.ratingView).text.toString())

        screen.findViewById<View>(R.id.favoriteView).performClick()
        StartSupport.run(1000)
        val favourites = userData()["favoritos"] as List<*>
        assertTrue(favourites.toString(), favourites.any { (it as Map<*, *>)["tmdbId"].toString().startsWith("900001") })

        // Play: the signed URL from the functions stand-in, the ad gate falls through with no fill.
        screen.findViewById<View>(2131362029).performClick()
        val player = nextStarted(screen)
        assertEquals(PlayerExoActivity::class.java.name, player.component!!.className)
        val url = player.getStringExtra("videoUrl")!!
        assertTrue(url, url.contains("/movie/900001.mp4") && url.contains("sig="))
        assertEquals(900001, player.getIntExtra("tmdbId", -1))
    }

    @Test
    fun reportAndDownload() {
        val screen = open()
        // "Reportar problema": a reason is needed, then the report joins reports/all.
        screen.findViewById<View>(R.id.play_button).performClick()
        val report = ShadowDialog.getLatestDialog()
        report.findViewById<View>(R.id.btn_send_revisao).performClick()
        assertEquals("Selecione uma opção ou escreva uma descrição", ShadowToast.getTextOfLatestToast())
        report.findViewById<View>(R.id.cb_link_error).performClick()
        report.findViewById<View>(R.id.btn_send_revisao).performClick()
        StartSupport.run(1000)
        val reports = StartSupport.await(db.document("reports/all").get()).get("data") as List<*>
        assertEquals(900001, ((reports.single() as Map<*, *>)["contentId"] as Number).toInt())

        // Download: without a storagePath on the profile the user is sent to support; with one the
        // signed URL is stored as a pending download and the worker is enqueued.
        screen.findViewById<View>(R.id.download_button).performClick()
        StartSupport.run(1000)
        assertEquals("Conteúdo ausente no seu perfil. Contate o suporte.", ShadowToast.getTextOfLatestToast())
        val user = db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
        StartSupport.await(user.set(mapOf("storagePath" to "movie/123.mp4"), SetOptions.merge()))
        screen.findViewById<View>(R.id.download_button).performClick()
        StartSupport.run(2000)
        assertEquals("Falha ao obter URL do vídeo.", ShadowToast.getTextOfLatestToast())
        StartSupport.await(user.set(mapOf("storagePath" to "movie/900001.mp4"), SetOptions.merge()))
        screen.findViewById<View>(R.id.download_button).performClick()
        StartSupport.run(3000)
        assertEquals("Download iniciado. Veja em Downloads.", ShadowToast.getTextOfLatestToast())
        val stored = DownloadStore.getAll(screen).single { it.type == "movie" }
        assertEquals("movie", stored.type)
        assertEquals(900001, stored.tmdbId)
        assertTrue(stored.videoUrl, stored.videoUrl!!.contains("/movie/900001.mp4") && stored.videoUrl!!.contains("sig="))
    }
}
