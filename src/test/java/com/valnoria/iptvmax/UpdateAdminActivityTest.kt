/*
 * Tests UpdateAdminActivity, which edits the app_config/update document in Firestore. An admin
 * sees the stored values loaded into fields and switches, edits them and saves. A non-admin is
 * turned away, and a version code that is not an integer is refused. Once saved, each field
 * reaches the cineplay_prefs SharedPreferences through App's listener. setUp resets the store, and
 * tearDown deletes the update document.
 */
package com.valnoria.iptvmax

import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateAdminActivityTest {
    /**
     * These are getters, so each use fetches the Firestore instance current after the reset.
     */
    private val db get() = FirebaseFirestore.getInstance()
    private val update get() = db.collection("app_config").document("update")

    @Before
    fun reset() {
        StartSupport.reset()
    }

    // Left in the store, a saved config would reach later tests through App's listener.
    @After
    fun tearDown() {
        StartSupport.await(update.delete())
    }

    /**
     * The role is written before the activity is built, since the screen checks it on opening.
     * run(500) lets that check and the load finish.
     */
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

        // Only the version code, version name, mandatory and tamperSignature change. Every other
        // stored field must come back unchanged.
        activity.etVersionCode.setText("42")
        activity.etVersionName.setText("2.0")
        activity.swMandatory.isChecked = true
        activity.swTamperSignature.isChecked = false
        activity.btnSave.performClick()
        StartSupport.run(500)

        // Integers come back as Long (42L, 4L). Keys that were never stored, such as tamperEnabled
        // or adsRequiredToPlay, are written with their defaults, so the save writes the whole
        // config.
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
        // "1.2" is not an integer version code, so the save shows a toast, writes nothing and
        // leaves the screen open.
        activity.etVersionCode.setText("1.2")
        activity.btnSave.performClick()
        StartSupport.run(500)
        assertEquals("Informe um Version Code válido", ShadowToast.getTextOfLatestToast())
        assertFalse(StartSupport.await(update.get()).exists())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun everySavedFieldIsCachedByTheApp() {
        // The store reset dropped the listener App started; start it again the app's own way.
        (RuntimeEnvironment.getApplication() as App).onCreate()
        val activity = open("admin")
        activity.etVersionCode.setText("7")
        activity.etVersionName.setText("3.0")
        activity.etNotes.setText("Novo player")
        activity.etPackageName.setText("com.valnoria.loja")
        listOf(activity.swMandatory, activity.swTamperInstaller, activity.swAdsRequiredToPlay,
            activity.swAdsRequireRewardedOnly).forEach { it.isChecked = true }
        listOf(activity.swAllowIgnore, activity.swTamperEnabled, activity.swTamperSignature,
            activity.swTamperAds).forEach { it.isChecked = false }
        activity.etAdsRewardedEveryN.setText("3")
        activity.btnSave.performClick()
        StartSupport.run(500)

        // Mode 0 is MODE_PRIVATE.
        val cached = RuntimeEnvironment.getApplication().getSharedPreferences("cineplay_prefs", 0).all
        // Here the cached numbers are Int (7, 3), while Firestore held Long. Filtering by prefix
        // keeps other preferences out of the comparison.
        assertEquals(mapOf("update_target_version" to 7, "update_version_name" to "3.0",
            "update_notes" to "Novo player", "update_package" to "com.valnoria.loja", "update_mandatory" to true,
            "update_allow_ignore" to false, "tamper_enabled" to false, "tamper_signature" to false,
            "tamper_ads" to false, "tamper_installer" to true, "ads_required_to_play" to true,
            "ads_require_rewarded_only" to true, "ads_rewarded_every_n" to 3, "config_ready" to true),
            cached.filterKeys { it.startsWith("update_") || it.startsWith("tamper_") || it.startsWith("ads_") || it == "config_ready" })
    }
}
