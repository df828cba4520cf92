package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/**
 * The start command (README): runs the app from its launcher under Robolectric with the stand-ins
 * up, and prints the screen reached. Not part of the test suite (surefire's pattern skips it).
 * `-Dstart.user=EMAIL:PASSWORD` starts with that account signed in.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        StandInServer.start()
        StartSupport.seedCatalogue()
        System.getProperty("start.user")?.takeIf { it.isNotBlank() }?.let {
            val (email, password) = it.split(":", limit = 2)
            StartSupport.signIn(email, password)
        }
        val screen = StartSupport.launch()
        println("SCREEN: " + screen.javaClass.name)
        StartSupport.texts(screen.window.decorView).forEach { println("  TEXT: $it") }
    }
}
