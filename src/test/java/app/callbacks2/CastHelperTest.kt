/*
 * Drives the player's cast menu and the cast helper under Robolectric, where no cast session ever
 * exists. chooseInCastMenu taps the player's cast button and clicks one row of the dialog's list,
 * which lists finds by walking the dialog's view tree. The tests then check CastHelper's shared
 * state (pendingUserUrl, lastLoadedUrl), the dialogs shown, the activity started and the messages
 * passed to its callback.
 */
package app.callbacks2

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import com.google.android.gms.cast.framework.OptionsProvider
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.StartSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CastHelperTest {
    /**
     * Collects ListViews depth-first. The ListView case comes before the ViewGroup case because a
     * ListView is itself a ViewGroup, so a found list's own children are not searched.
     */
    private fun lists(v: View): List<ListView> = when (v) {
        is ListView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun chooseInCastMenu(activity: PlayerExoActivity, which: Int) {
        activity.findViewById<ImageButton>(R.id.cast_button).performClick()
        // single() fails the test unless the menu dialog holds exactly one list, so the position
        // clicked below always refers to that list.
        val list = lists(ShadowDialog.getLatestDialog().window!!.decorView).single()
        list.performItemClick(list, which, which.toLong())
        StartSupport.run(200)
    }

    @Test
    fun withNoDeviceTheVideoIsKeptPendingAndTheChooserOpens() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest names the options provider the Cast framework loads.
        val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        // The provider class is built through reflection with its no-argument constructor. This
        // fails if the manifest entry is absent, since the !! throws, or if the named class has no
        // such constructor.
        val provider = Class.forName(meta.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")!!)
            .getDeclaredConstructor().newInstance() as OptionsProvider
        assertNotNull(provider.getCastOptions(app))

        val url = "https://cdn.example/content/movie/900001.mp4?exp=1&sig=a"
        val activity = Robolectric.buildActivity(PlayerExoActivity::class.java,
            Intent(app, PlayerExoActivity::class.java).putExtra("videoUrl", url).putExtra("title", "Filme")).setup().get()
        StartSupport.run(300)

        // "Google Cast" with no session: the URL waits for a session and the device chooser opens.
        chooseInCastMenu(activity, 0)
        // pendingUserUrl keeps the full URL, query included, and the local player is still set to
        // play after the menu choice.
        assertEquals(url, CastHelper.pendingUserUrl)
        assertTrue(StartSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Nenhum dispositivo encontrado"))
        assertTrue(activity.player!!.playWhenReady)

        // "Transmitir tela do dispositivo" opens the system cast settings.
        chooseInCastMenu(activity, 1)
        assertEquals("android.settings.CAST_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun onlyHlsDashAndMp4AreCastAndNothingIsLoadedWithoutASession() {
        val app = RuntimeEnvironment.getApplication()
        val messages = mutableListOf<String>()
        CastHelper.loadUrlIfConnected(app, "https://cdn.example/page.html", { messages.add(it) })
        assertEquals(listOf("Link não compatível com Cast"), messages)

        // The uppercase extension raises no second message, yet with no session nothing is loaded,
        // so lastLoadedUrl stays null.
        CastHelper.loadUrlIfConnected(app, "https://cdn.example/live/one.M3U8", { messages.add(it) }, true)
        StartSupport.run(200)
        assertEquals(1, messages.size)
        assertEquals(null, CastHelper.lastLoadedUrl)
    }
}
