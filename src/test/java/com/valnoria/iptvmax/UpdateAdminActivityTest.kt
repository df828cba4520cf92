package com.valnoria.iptvmax

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateAdminActivityTest {
    private val db get() = FirebaseFirestore.getInstance()
    private val update get() = db.collection("app_config").document("update")

    @Before
    fun reset() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
    }

    private fun open(role: String): UpdateAdminActivity {
        StartSupport.signInWithRole(role)
        val activity = Robolectric.buildActivity(UpdateAdminActivity::class.java).setup().get()
        StartSupport.run(500)
        return activity
    }

    @Test
    fun adminEditsAndSavesTheUpdateAndSecurityConfig() {
        StartSupport.await(update.set(mapOf("data" to mapOf("notes" to "Correções",
            "packageName" to "com.valnoria.iptvmax", "tamperInstaller" to true, "adsRewardedEveryN" to 4))))
        val activity = open("admin")
        assertEquals("Correções", activity.etNotes.text.toString())
        assertEquals("com.valnoria.iptvmax", activity.etPackageName.text.toString())
        assertTrue(activity.swTamperInstaller.isChecked)
        assertTrue(activity.swAllowIgnore.isChecked) // default when not stored
        assertEquals("4", activity.etAdsRewardedEveryN.text.toString())

        activity.etVersionCode.setText("42")
        activity.etVersionName.setText("2.0")
        activity.swMandatory.isChecked = true
        activity.swTamperSignature.isChecked = false
        activity.btnSave.performClick()
        StartSupport.run(500)

        assertEquals(mapOf("versionCode" to 42L, "versionName" to "2.0", "notes" to "Correções",
            "packageName" to "com.valnoria.iptvmax", "mandatory" to true, "allowIgnore" to true,
            "tamperEnabled" to true, "tamperSignature" to false, "tamperAds" to true, "tamperInstaller" to true,
            "adsRequiredToPlay" to false, "adsRequireRewardedOnly" to false,
            "requireFirstRewardedForTokens" to true, "adsRewardedEveryN" to 4L),
            StartSupport.await(update.get()).get("data"))
        assertEquals("Configuração salva", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun nonAdminIsTurnedAwayAndABadVersionCodeIsNotSaved() {
        val denied = open("user")
        assertEquals("Acesso negado", ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)

        val activity = open("admin")
        activity.etVersionCode.setText("1.2")
        activity.btnSave.performClick()
        StartSupport.run(500)
        assertEquals("Informe um Version Code válido", ShadowToast.getTextOfLatestToast())
        assertFalse(StartSupport.await(update.get()).exists())
        assertFalse(activity.isFinishing)
    }
}
