/*
 * Robolectric tests for the listener that copies app_config/update into the cineplay_prefs shared
 * preferences. Each test publishes a document through Firestore, lets the listener's callback run,
 * and reads the cached keys. The second test shows that values nested under data take priority,
 * that top-level fields fill gaps, and that fixed defaults cover everything else.
 */
package com.valnoria.iptvmax

import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** App.onCreate's `app_config/update` listener caches the remote settings in `cineplay_prefs`. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    // The store is not reset here: a reset would drop the listener App.onCreate registered. The
    // settings are removed afterwards so that later tests start unconfigured.
    @After
    fun tearDown() {
        // Deleting only this document leaves the listener registered while clearing the settings
        // for the next test.
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("update").delete())
    }

    /**
     * Writes the document, then gives the snapshot listener 300 ms to update the preferences
     * before the test reads them.
     */
    private fun publish(fields: Map<String, Any?>) {
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("update").set(fields))
        StartSupport.run(300)
    }

    /**
     * Mode 0 is MODE_PRIVATE; this is the preferences file the listener writes to.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("cineplay_prefs", 0)

    @Test
    fun publishedUpdateSettingsAreCached() {
        // Every setting sits under data; the camelCase field names map to the snake_case
        // preference keys checked below.
        publish(mapOf("data" to mapOf("versionCode" to 7, "versionName" to "2.0", "notes" to "Novidades",
            "packageName" to "com.valnoria.loja", "mandatory" to true, "tamperEnabled" to false,
            "adsRequiredToPlay" to true, "adsRewardedEveryN" to 3)))
        val p = prefs()
        // config_ready marks that at least one remote configuration has been cached.
        assertTrue(p.getBoolean("config_ready", false))
        assertEquals(7, p.getInt("update_target_version", -1))
        assertEquals("2.0", p.getString("update_version_name", null))
        assertEquals("Novidades", p.getString("update_notes", null))
        assertEquals("com.valnoria.loja", p.getString("update_package", null))
        assertTrue(p.getBoolean("update_mandatory", false))
        assertFalse(p.getBoolean("tamper_enabled", true))
        assertTrue(p.getBoolean("ads_required_to_play", false))
        assertEquals(3, p.getInt("ads_rewarded_every_n", 0))
    }

    @Test
    fun topLevelFieldsAndDefaultsFillWhatDataLacks() {
        // A wrongly typed or blank value in "data" counts as absent.
        publish(mapOf("data" to mapOf("versionName" to 5, "packageName" to " "),
            "versionCode" to 4L, "versionName" to "1.4", "allowIgnore" to false))
        val p = prefs()
        // The top-level versionCode, written as a Long, is stored as the int 4.
        assertEquals(4, p.getInt("update_target_version", -1))
        // The misplaced integer versionName under data is ignored, so the top-level "1.4" wins.
        assertEquals("1.4", p.getString("update_version_name", null))
        // Neither level gives a usable package, so the app's own package name is cached.
        assertEquals(RuntimeEnvironment.getApplication().packageName, p.getString("update_package", null))
        assertFalse(p.getBoolean("update_allow_ignore", true))
        // Without any value, mandatory defaults to false, tamper checks default to on for
        // signature and off for installer, and the rewarded-ad interval defaults to 0.
        assertFalse(p.getBoolean("update_mandatory", true))
        assertTrue(p.getBoolean("tamper_enabled", false))
        assertTrue(p.getBoolean("tamper_signature", false))
        assertFalse(p.getBoolean("tamper_installer", true))
        assertEquals(0, p.getInt("ads_rewarded_every_n", -1))
    }
}
