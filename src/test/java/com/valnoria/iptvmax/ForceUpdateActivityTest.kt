/*
 * Tests the forced-update guard, which sends users to an update screen when the store publishes a
 * newer version. publish writes app_config/update and runs briefly; resumeLogin opens the login
 * screen and returns whatever activity it started, if any. tearDown deletes that document and
 * clears TamperChecker.cachedResult so neither carries over into another test.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import security.TamperChecker

/** A mandatory newer version (cached by App's listener) makes the guard replace any screen. */
@RunWith(RobolectricTestRunner::class)
class ForceUpdateActivityTest {
    @Before
    fun setUp() {
        // Only the auth state is reset, so no user is signed in.
        FirebaseAuth.resetForTesting()
    }

    @After
    fun tearDown() {
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("update").delete())
        TamperChecker.cachedResult = null
    }

    // The installed versionCode is 1. The tamper switch is off so only the update rule acts.
    private fun publish(versionCode: Int, mandatory: Boolean) {
        // packageName is the id the store link opens; notes and versionName are shown on the
        // update screen.
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("update").set(mapOf(
            "data" to mapOf("versionCode" to versionCode, "versionName" to "2.0", "notes" to "Correções",
                "packageName" to "com.valnoria.loja", "mandatory" to mandatory, "tamperEnabled" to false))))
        // Runs 300 so the change reaches the cached update state before a screen opens.
        StartSupport.run(300)
    }

    private fun resumeLogin(): Intent? {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        StartSupport.run(300)
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun mandatoryUpdateReplacesTheScreenAndOpensTheStore() {
        publish(2, true)
        val next = resumeLogin()!!
        assertEquals(ForceUpdateActivity::class.java.name, next.component?.className)
        // CLEAR_TASK removes the existing screens from the task, so back cannot return to them.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        val screen = Robolectric.buildActivity(ForceUpdateActivity::class.java, next).setup().get()
        val texts = StartSupport.texts(screen.window.decorView)
        assertTrue(texts.containsAll(listOf("Atualização obrigatória", "Versão 2.0", "Correções")))
        // The guard leaves the update screen itself alone.
        assertNull(shadowOf(screen).nextStartedActivity)

        screen.findViewById<View>(R.id.updateBtn).performClick()
        val store = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The update button opens a VIEW intent whose link ends with the published package id.
        assertTrue(store.dataString!!.endsWith("details?id=com.valnoria.loja"))

        // Cancel closes the update screen.
        screen.findViewById<View>(R.id.cancelBtn).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun onlyAMandatoryNewerVersionRedirects() {
        // Version 2 that is not mandatory, and a mandatory version 1 equal to the installed one,
        // both leave login alone.
        publish(2, false)
        assertNull(resumeLogin())
        publish(1, true)
        assertNull(resumeLogin())
    }
}
