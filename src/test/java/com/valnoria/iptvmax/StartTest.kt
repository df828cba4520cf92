package com.valnoria.iptvmax

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        StandInServer.start()
        StartSupport.seedCatalogue()
    }

    @Test
    fun signedOutUserReachesSignIn() {
        val screen = StartSupport.launch()
        assertEquals(LoginActivity::class.java, screen.javaClass)
        assertTrue(StartSupport.texts(screen.window.decorView).contains("[E-mail]"))
    }

    @Test
    fun signedInUserReachesHomeWithCatalogueTitles() {
        StartSupport.signIn("ana@example.com", "segredo1")
        val screen = StartSupport.launch()
        assertEquals(InicioActivity::class.java, screen.javaClass)
        assertTrue(StartSupport.texts(screen.window.decorView).contains("Estação Aurora"))
    }
}
