/*
 * Exercises the profile screen under Robolectric with the Firebase instances that StartSupport
 * resets and seeds. Each test signs a user in with a premium flag and an expiry five days ahead,
 * builds ProfileActivity, pumps pending work with StartSupport.run, then checks views, started
 * intents and the users document. The photo tests drive the options dialog through optionList and
 * pick, which find its ListView by walking the dialog's view tree, and they answer the picker and
 * crop requests by hand with receiveResult. Favourites and the badge are checked through the
 * intents the screen starts, not by running the next activity.
 */
package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.valnoria.iptvmax.model.ContentItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.Blobs
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        // reset must come before signIn so that each test starts from empty auth, database and
        // blob state; the signed-in account is then the current user in every test.
        StartSupport.reset()
        StartSupport.signIn("bia@example.com", "segredo1", "Bia")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // 5L * 86_400_000 is five days in milliseconds, so the expiry is always in the future when
        // the test runs and the premium badge is expected to be visible.
        val expiry = Timestamp(java.util.Date(System.currentTimeMillis() + 5L * 86_400_000))
        // merge keeps any fields signIn already wrote to the users document and only adds the
        // premium flag and expiry under data.
        StartSupport.await(db.document("users/$uid").set(mapOf("data" to mapOf("premium" to true, "premium_expiry" to expiry)), SetOptions.merge()))
    }

    /**
     * Walks the latest dialog's views one level at a time: each step maps a level to the children
     * of its ViewGroups, and ifEmpty turns an empty level into null, which ends the sequence.
     * flatten yields the views breadth first, and first throws if there is no ListView, so this
     * must run only after a dialog is shown.
     */
    private fun optionList(): ListView =
        generateSequence(listOf<View>(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)) { level ->
            level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<ListView>().first()

    private fun pick(label: String) {
        val list = optionList()
        // Matches on the adapter item's toString, so a label must be equal in full; first throws
        // NoSuchElementException when no option has that label.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
        list.performItemClick(null, index, 0)
    }

    /** Taps the profile photo and returns the options its dialog offers. */
    private fun photoOptions(screen: ProfileActivity): List<String> {
        screen.binding.profileImage.performClick()
        return optionList().adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }
    }

    @Test
    fun detailsPhotoUploadAndSignOut() {
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // 2000 ms lets the asynchronous reads of the user and the users document finish before the
        // texts are collected.
        StartSupport.run(2000)
        val shown = StartSupport.texts(screen.window.decorView)
        assertTrue(shown.toString(), shown.any { "bia@example.com" in it })
        assertEquals(View.VISIBLE, screen.binding.premiumBadge.visibility)

        // Photo: options → "Atualizar foto" → picker → crop → the upload function stores the JPEG
        // and its URL lands in the users doc.
        screen.binding.profileImage.performClick()
        pick("Atualizar foto")
        // A 40 by 40 PNG is written to the cache so that the picker result points at a real,
        // readable file.
        val picked = File(screen.cacheDir, "eu.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Answers the picker request with the file's URI; the screen is expected to react by
        // starting the crop request, which the next line takes.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(screen).nextStartedActivityForResult
        // The crop result carries its output under the extra key the crop library reads, pointing
        // back at the same file.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(picked)))
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Reads the users document again on every call; the cast relies on data being a map, which
        // setUp ensured.
        val photoUrl = { (StartSupport.await(db.document("users/$uid").get()).get("data") as Map<*, *>)["profilePhotoUrl"] as String? }
        // Polls up to 50 times and pumps 200 ms whenever the URL is still null, so the upload gets
        // about ten seconds of simulated work before the assertions run.
        for (i in 0 until 50) if (photoUrl() == null) StartSupport.run(200)
        assertTrue(Blobs.BY_PATH.containsKey("content/profile_pics/$uid.jpg"))
        assertEquals("https://cdn.photos.example/file/mediabucket/content/profile_pics/$uid.jpg", photoUrl())
        // Right after the upload the options offer the new photo's removal and viewing.
        assertEquals(listOf("Atualizar foto", "Remover foto", "Visualizar foto", "Fechar"), photoOptions(screen))
        // Dismissed so that later getLatestAlertDialog lookups do not find this options dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        // Sign out from the toolbar menu.
        screen.findViewById<MaterialToolbar>(2131362920).menu.performIdentifierAction(R.id.menu_profile_logout, 0)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun storedPhotoViewedThenRemoved() {
        // The photo is stored before the screen is built, so the screen's first load already sees
        // both a blob and a URL.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // A 20 by 20 JPEG at quality 85 gives real image bytes under this uid's profile picture
        // path.
        Blobs.BY_PATH["content/profile_pics/$uid.jpg"] = ByteArrayOutputStream().also {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 85, it)
        }.toByteArray()
        StartSupport.await(db.document("users/$uid").set(mapOf("data" to mapOf("profilePhotoUrl" to
            "https://cdn.photos.example/file/mediabucket/content/profile_pics/$uid.jpg")), SetOptions.merge()))
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        StartSupport.run(2000)

        // With a stored photo the options offer viewing it full screen.
        assertEquals(listOf("Atualizar foto", "Remover foto", "Visualizar foto", "Fechar"), photoOptions(screen))
        pick("Visualizar foto")
        // The viewer dialog's ImageView must hold the very same drawable object as the profile
        // image, so the check uses === rather than equality.
        val viewer = ShadowAlertDialog.getLatestAlertDialog().findViewById<ImageView>(R.id.iv_fullscreen_photo)
        assertTrue(viewer.drawable != null && viewer.drawable === screen.binding.profileImage.drawable)

        // Removing deletes the file and the stored URL, so the options offer only a new photo.
        photoOptions(screen)
        pick("Remover foto")
        val stored = { (StartSupport.await(db.document("users/$uid").get()).get("data") as Map<*, *>)["profilePhotoUrl"] }
        // Polls until the stored URL is gone, up to 50 rounds of 200 ms.
        for (i in 0 until 50) if (stored() != null) StartSupport.run(200)
        assertNull(stored())
        assertTrue(!Blobs.BY_PATH.containsKey("content/profile_pics/$uid.jpg"))
        // Only two options remain, which depends on both the URL and the blob having been removed.
        assertEquals(listOf("Atualizar foto", "Fechar"), photoOptions(screen))
    }

    @Test
    fun favouritesOpenDetailsAndBadgeOpensPremium() {
        // A favourite saved from a details screen (users doc data.favoritos) is shown from the catalogue.
        StartSupport.seedCatalogue()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The favourite holds tmdbId 900001 of type movie, which must match an item that
        // seedCatalogue wrote so the grid can show its title.
        StartSupport.await(db.document("users/$uid").set(mapOf("data" to mapOf(
            "favoritos" to listOf(mapOf("tmdbId" to 900001, "type" to "movie", "createdAt" to 1L)))), SetOptions.merge()))
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Waits until the grid's adapter reports exactly one item; a null adapter also keeps the
        // loop pumping.
        for (i in 0 until 50) if (screen.binding.recyclerView.adapter?.itemCount != 1) StartSupport.run(200)
        val grid = screen.binding.recyclerView
        assertTrue(StartSupport.texts(grid).toString(), "A Última Maré" in StartSupport.texts(grid))
        grid.getChildAt(0).performClick()
        val details = shadowOf(screen).nextStartedActivity
        assertEquals(DetalhesFilmeActivity::class.java.name, details.component!!.className)
        // The details intent carries the tapped ContentItem as a serializable extra, and its
        // tmdbId must be the favourite's id.
        assertEquals(900001, (details.getSerializableExtra("content_item") as ContentItem).tmdbId)

        // The premium badge opens the premium screen.
        screen.binding.premiumBadge.performClick()
        assertEquals(PremiumActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
