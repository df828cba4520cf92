/*
 * Application startup that configures Firebase before any activity runs. It initializes
 * FirebaseApp and installs an App Check provider: debuggable builds try the debug factory and fall
 * back to Play Integrity, while other builds use Play Integrity directly. It then listens to
 * app_config/update with an UpdateConfigListener and registers ActivityGuardCallbacks. Each
 * Firebase step has its own try, so a failure is only logged and startup carries on.
 */
package com.valnoria.iptvmax

import app.callbacks2.ActivityGuardCallbacks
import app.callbacks2.UpdateConfigListener
import android.app.Application
import android.content.pm.ApplicationInfo
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.AppCheckProviderFactory
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.firestore.FirebaseFirestore

class App : Application() {
    companion object { const val MODE = 0 }
    override fun onCreate() {
        super.onCreate()
        try {
            FirebaseApp.initializeApp(this)
            val firebaseAppCheck = FirebaseAppCheck.getInstance()
            // FLAG_DEBUGGABLE comes from the installed app's flags, so the provider choice follows
            // how the build was packaged.
            val isDebug = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            if (isDebug) {
                // The debug provider is looked up reflectively; Play Integrity is the fallback.
                try {
                    // Class.forName throws when that class is absent, and invoke(null) calls its
                    // static getInstance; a missing class or method, or a failed cast, all land in
                    // the catch below.
                    val debugProviderClass = Class.forName("com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory")
                    val debugFactory = debugProviderClass.getMethod("getInstance").invoke(null)
                    firebaseAppCheck.installAppCheckProviderFactory(debugFactory as AppCheckProviderFactory)
                    android.util.Log.d("AppCheck", "Initialized App Check with Debug provider (dev)")
                } catch (t: Throwable) {
                    android.util.Log.w("AppCheck", "Debug provider not available — falling back to Play Integrity", t)
                    firebaseAppCheck.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
                }
            } else {
                firebaseAppCheck.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
                android.util.Log.d("AppCheck", "Initialized App Check with Play Integrity provider (prod)")
            }
        } catch (t: Throwable) {
            // Reached if initializeApp or getInstance fails; App Check may then have no provider
            // installed.
            android.util.Log.w("AppCheck", "Failed to init App Check", t)
        }
        // The listener stays registered for the whole process, so UpdateConfigListener receives
        // every later change to the update document.
        try {
            FirebaseFirestore.getInstance().collection("app_config").document("update")
                .addSnapshotListener(UpdateConfigListener(this))
        } catch (e: Exception) {
            android.util.Log.e("UpdateGuard", "Failed to init snapshot listener", e)
        }
        // Registered outside both try blocks, so activity callbacks are installed even when
        // Firebase setup failed.
        registerActivityLifecycleCallbacks(ActivityGuardCallbacks(this))
    }
}
