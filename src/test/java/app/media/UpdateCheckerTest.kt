package app.media

import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.StartSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import remote.UpdatePrompt
import java.io.File

/** In-app update from the home: the manifest check, the APK download, its completion and the install. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StartSupport.reset()
        StartSupport.seedCatalogue()
        StartSupport.signIn("duda@example.com", "segredo1")
        // Process-wide flags start clear in a new process.
        UpdatePrompt.isShowing.set(false)
        UpdateInstaller.launching.set(false)
        UpdateInstaller.downloadActive.set(false)
        // Download ids restart in each test: an earlier test's poller ends on the free slot before
        // it could take a new download of the same id for its own.
        UpdateInstaller.activeDownloadId = -1
        Thread.getAllStackTraces().keys
            .filter { t -> t.stackTrace.any { it.className == DownloadProgressPoller::class.java.name } }
            .forEach { it.join(5000) }
    }

    // Left in the store, the update settings would reach later tests through App's listener.
    @After
    fun tearDown() {
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("update").delete())
    }

    private fun home(): InicioActivity {
        val screen = Robolectric.buildActivity(InicioActivity::class.java).setup().get()
        StartSupport.run(3000)
        return screen
    }

    private fun shown(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The manifest check runs on its own thread; waits for its prompt. */
    private fun prompt(): AlertDialog {
        repeat(50) {
            shown().filterIsInstance<AlertDialog>()
                .singleOrNull { shadowOf(it).message?.toString()?.startsWith("Nova versão disponível: 1.1") == true }
                ?.let { return it }
            StartSupport.run(200)
        }
        throw AssertionError("no update prompt")
    }

    private fun started(screen: InicioActivity): List<Intent> =
        generateSequence { shadowOf(screen).nextStartedActivity }.toList()

    @Test
    fun newerManifestVersionIsDownloadedAndInstalled() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val screen = home()
        // The stand-in's manifest offers versionCode 2 (installed: 1).
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(300)

        val id = UpdateInstaller.activeDownloadId
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        assertEquals("https://app.example/updates/iptvmax-1.1.apk", request.uri.toString())

        // The download manager finishes the file and broadcasts its completion.
        File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cineplay_update.apk").writeBytes(ByteArray(1024))
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        StartSupport.run(1500)

        val pending = app.getSharedPreferences("cineplay_prefs", 0).getString("pending_apk_uri", null)!!
        assertTrue(pending.startsWith("content://com.valnoria.iptvmax.fileprovider/"))
        val nm = app.getSystemService(NotificationManager::class.java)
        assertNotNull(shadowOf(nm).getNotification(1010))
        val install = started(screen).last { it.type == "application/vnd.android.package-archive" }
        assertEquals(pending, install.dataString)
    }

    @Test
    fun withoutInstallPermissionNothingIsDownloadedOrInstalled() {
        val prefs = app.getSharedPreferences("cineplay_prefs", 0)
        val apk = "content://com.valnoria.iptvmax.fileprovider/external_files/Download/cineplay_update.apk"
        prefs.edit().putString("pending_apk_uri", apk).commit()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        var screen = home()
        assertEquals(apk, prefs.getString("pending_apk_uri", null))
        assertTrue(started(screen).none { it.action == Intent.ACTION_INSTALL_PACKAGE })
        // "Atualizar agora" asks for the permission instead of downloading.
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(300)
        val ask = shown().filterIsInstance<AlertDialog>().single { shadowOf(it).title == "Permissão necessária" }
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(100)
        assertEquals("package:com.valnoria.iptvmax", started(screen).single { it.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES }.dataString)
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(0, shadowOf(downloads).requestCount)

        // Once allowed, the pending install goes ahead on the next resume.

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        screen = home()
        assertEquals(apk, started(screen).single { it.action == Intent.ACTION_INSTALL_PACKAGE }.dataString)
        assertNull(prefs.getString("pending_apk_uri", null))
    }

    @Test
    fun homePromptFromUpdateConfigCanBeIgnored() {
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("update")
            .set(mapOf("data" to mapOf("versionCode" to 3, "versionName" to "1.2", "notes" to "Novo player"))))
        home()
        val dialog = shown().single { it.findViewById<View>(R.id.btnIgnore) != null }
        assertEquals("Versão 1.2", dialog.findViewById<TextView>(R.id.tvVersionName).text.toString())
        assertEquals("Novo player", dialog.findViewById<TextView>(R.id.tvNotes).text.toString())
        dialog.findViewById<View>(R.id.btnIgnore).performClick()
        assertEquals(3, app.getSharedPreferences("cineplay_prefs", 0).getInt("ignored_version_code", -1))

        home()
        assertTrue(shown().none { it.findViewById<View>(R.id.btnIgnore) != null })

        // A mandatory update is shown too: it can be taken or the app quit, not put off.
        StartSupport.await(FirebaseFirestore.getInstance().collection("app_config").document("update")
            .set(mapOf("data" to mapOf("versionCode" to 4, "versionName" to "1.3", "mandatory" to true))))
        home()
        val mandatory = shown().single { it.findViewById<TextView>(R.id.tvUpdateTitle)?.text == "Atualização obrigatória" }
        assertEquals("Sair do app", mandatory.findViewById<TextView>(R.id.btnLater).text.toString())
        assertEquals(View.GONE, mandatory.findViewById<View>(R.id.btnIgnore).visibility)
    }

    private fun accept() {
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(300)
    }

    @Test
    fun secondAttemptWhileDownloadingIsRefusedAndAFailedDownloadFreesTheSlot() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        home()
        home() // resumed again while the prompt is up: still a single prompt
        accept()
        val id = UpdateInstaller.activeDownloadId
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The home comes back while the APK downloads and the new prompt is accepted again.
        home()
        accept()
        assertEquals("Já existe um download em andamento", ShadowToast.getTextOfLatestToast())
        assertEquals(1, shadowOf(downloads).requestCount)
        assertEquals(id, UpdateInstaller.activeDownloadId)

        shadowOf(shadowOf(downloads).getRequest(id)).status = DownloadManager.STATUS_FAILED
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        StartSupport.run(300)
        assertEquals(-1L, UpdateInstaller.activeDownloadId)
        assertNull(app.getSharedPreferences("cineplay_prefs", 0).getString("pending_apk_uri", null))
        // A failed download frees the slot: the next attempt downloads again.
        home()
        accept()
        assertEquals(2, shadowOf(downloads).requestCount)
        // Ends the new download so its poller stops.
        shadowOf(shadowOf(downloads).getRequest(UpdateInstaller.activeDownloadId)).status = DownloadManager.STATUS_FAILED
    }

    @Test
    fun downloadFinishedWithoutBroadcastIsInstalledAndLaterReused() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val screen = home()
        accept()
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cineplay_update.apk").writeBytes(ByteArray(1_000_001))
        shadowOf(shadowOf(downloads).getRequest(UpdateInstaller.activeDownloadId)).status = DownloadManager.STATUS_SUCCESSFUL
        // No DOWNLOAD_COMPLETE comes: the background poller finds the finished download.
        var installs = emptyList<Intent>()
        for (i in 1..100) {
            installs = started(screen).filter { it.action == Intent.ACTION_INSTALL_PACKAGE }
            if (installs.isNotEmpty()) break
            StartSupport.run(500)
        }
        val apk = app.getSharedPreferences("cineplay_prefs", 0).getString("pending_apk_uri", null)!!
        assertEquals(apk, installs.single().dataString)
        assertFalse(UpdateInstaller.downloadActive.get())

        // The same version offered again installs the kept APK without a new download.
        val again = home()
        started(again)
        accept()
        assertEquals(1, shadowOf(downloads).requestCount)
        assertEquals(apk, started(again).single { it.action == Intent.ACTION_INSTALL_PACKAGE }.dataString)
    }
}
