/*
 * Robolectric tests for the tamper check: each test publishes a remote config, resumes a screen
 * and reads which activity, if any, the guard sent it to. publish writes the app_config/update
 * document as a data map that holds the store package name plus any switches. tearDown deletes
 * that document and clears TamperChecker.cachedResult, so the next test starts from neither. sign
 * gives the package one signature through both signingInfo and the deprecated signatures field,
 * and the tests that skip it run as an unsigned app.
 */
package security

import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.BlockedActivity
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.StartSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

/** The tamper check, run by the activity guard on every resume once the remote config is cached. */
@RunWith(RobolectricTestRunner::class)
class TamperCheckerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        FirebaseAuth.resetForTesting()
    }

    @After
    fun tearDown() {
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("update").delete())
        TamperChecker.cachedResult = null
    }

    private fun publish(vararg switches: Pair<String, Any>) {
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("update")
            .set(mapOf("data" to mapOf("packageName" to "com.valnoria.loja", *switches))))
        // Gives the app time to read the new document before a screen is resumed.
        StartSupport.run(300)
    }

    /** Resumes a screen and returns the class it was sent to, if any. */
    private fun resumedScreenRedirect(): String? {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        StartSupport.run(300)
        // A redirect shows up as the activity the screen started, and null means the screen
        // stayed.
        return shadowOf(screen).nextStartedActivity?.component?.className
    }

    private fun sign() {
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        val signing = Shadow.newInstanceOf(SigningInfo::class.java)
        shadowOf(signing).setSignatures(arrayOf(Signature("3082")))
        info.signingInfo = signing
        @Suppress("DEPRECATION")
        info.signatures = arrayOf(Signature("3082"))
    }

    @Test
    fun unsignedAppIsBlockedAndTheButtonOpensTheStore() {
        // With no switches published, the default checks find no signature and block the app.
        publish()
        assertEquals(BlockedActivity::class.java.name, resumedScreenRedirect())

        val blocked = Robolectric.buildActivity(BlockedActivity::class.java).setup().get()
        blocked.findViewById<View>(R.id.downloadUpdate).performClick()
        // The store link is built from the packageName published in the config.
        assertEquals("market://details?id=com.valnoria.loja", shadowOf(blocked).nextStartedActivity.dataString)
    }

    @Test
    fun switchesDecideWhatIsChecked() {
        sign()
        publish()
        assertNull(resumedScreenRedirect())
        // The installer check is off by default; on, a sideloaded copy is blocked, a Play copy is not.
        publish("tamperInstaller" to true)
        assertEquals(BlockedActivity::class.java.name, resumedScreenRedirect())
        // Records the Play Store package as the installer, which the installer check accepts.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        publish("tamperInstaller" to true, "tamperAds" to false)
        assertNull(resumedScreenRedirect())
    }

    @Test
    fun unsignedAppPassesOnlyWhenItsCheckIsSwitchedOff() {
        // Turning tamperEnabled off skips the whole check, while turning tamperSignature off below
        // lifts only the signature check; either one lets the unsigned app through.
        publish("tamperEnabled" to false)
        assertNull(resumedScreenRedirect())
        publish("tamperSignature" to false)
        assertNull(resumedScreenRedirect())
    }
}
