/*
 * Starts the app from MainActivity and follows each activity it starts through
 * StartSupport.launch. A signed-out user should end on LoginActivity, and a signed-in user on
 * InicioActivity showing catalogue titles. It also checks that MainActivity's loading dialog stays
 * up until the app moves on. setUp resets the store and seeds the catalogue URL.
 */
package com.valnoria.iptvmax

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() {
        StartSupport.reset()
        StartSupport.seedCatalogue()
    }

    @Test
    fun signedOutUserReachesSignIn() {
        val screen = StartSupport.launch()
        assertEquals(LoginActivity::class.java, screen.javaClass)
        // texts reports an empty field by its hint in brackets.
        assertTrue(StartSupport.texts(screen.window.decorView).contains("[E-mail]"))
    }

    @Test
    fun signedInUserReachesHomeWithCatalogueTitles() {
        StartSupport.signIn("ana@example.com", "segredo1")
        val screen = StartSupport.launch()
        assertEquals(InicioActivity::class.java, screen.javaClass)
        assertTrue(StartSupport.texts(screen.window.decorView).contains("Estação Aurora"))
    }

    @Test
    fun loadingDialogStaysUpUntilTheStartMovesOn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        // idleFor only advances the looper clock. StartSupport.run also sleeps 20 ms of real time
        // per step, giving background threads time to answer. So after idleFor the dialog is still
        // showing and nothing has started, while run(1000) lets the start finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000))
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(main).nextStartedActivity)
        StartSupport.run(1000)
        assertFalse(dialog.isShowing)
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
