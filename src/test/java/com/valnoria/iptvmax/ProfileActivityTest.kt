package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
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
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        StandInServer.start()
        StartSupport.signIn("bia@example.com", "segredo1", "Bia")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val expiry = Timestamp(java.util.Date(System.currentTimeMillis() + 5L * 86_400_000))
        StartSupport.await(db.document("users/$uid").set(mapOf("data" to mapOf("premium" to true, "premium_expiry" to expiry)), SetOptions.merge()))
    }

    private fun pick(label: String) {
        val list = generateSequence(listOf<View>(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)) { level ->
            level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<ListView>().first()
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
        list.performItemClick(null, index, 0)
    }

    @Test
    fun detailsPhotoUploadAndSignOut() {
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        StartSupport.run(2000)
        val shown = StartSupport.texts(screen.window.decorView)
        assertTrue(shown.toString(), shown.any { "bia@example.com" in it })
        assertEquals(View.VISIBLE, screen.binding.premiumBadge.visibility)

        // Photo: options → "Atualizar foto" → picker → crop → the upload function stores the JPEG.
        screen.binding.profileImage.performClick()
        pick("Atualizar foto")
        val picked = File(screen.cacheDir, "eu.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(picked)))
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        for (i in 0 until 50) if (!Blobs.BY_PATH.containsKey("content/profile_pics/$uid.jpg")) StartSupport.run(200)
        assertTrue(Blobs.BY_PATH.containsKey("content/profile_pics/$uid.jpg"))

        // Sign out from the toolbar menu.
        screen.findViewById<MaterialToolbar>(2131362920).menu.performIdentifierAction(R.id.menu_profile_logout, 0)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
