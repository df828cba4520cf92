/*
 * Robolectric tests for the admin screen that manages the channel list in config/channels and the
 * categories in config/channel_categories. The tests sign in with a role, open the screen and
 * drive its dialogs by view id. Clicks go through a helper that advances pending work before the
 * saved documents are read back as lists of maps. The view-tree helpers find inputs and buttons
 * inside dialogs that have no ids, such as stream rows and category forms. Some flags are looked
 * up under both an is-prefixed and a plain key, so either stored name passes.
 */
package com.valnoria.iptvmax

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChannelAdminActivityTest {
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Getter so each use reads from the Firestore instance as it stands after the reset.
     */
    private val channels get() = db.collection("config").document("channels")

    @Before
    fun reset() {
        StartSupport.reset()
    }

    /**
     * Signs in, builds the screen and waits for its channel and category lists to load.
     */
    private fun open(role: String): ChannelAdminActivity {
        StartSupport.signInWithRole(role)
        val activity = Robolectric.buildActivity(ChannelAdminActivity::class.java).setup().get()
        StartSupport.run(1000)
        return activity
    }

    /**
     * Two non-adult categories; cat2 sits at index 1, which the spinner checks rely on.
     */
    private fun seedCategories() = StartSupport.await(db.collection("config").document("channel_categories").set(mapOf(
        "categoriesData" to listOf(mapOf("id" to "cat1", "name" to "Notícias", "isAdult" to false),
            mapOf("id" to "cat2", "name" to "Esportes", "isAdult" to false)))))

    /**
     * Reads an array field as a list of maps; the cast fails the test if the field is missing.
     */
    private fun saved(doc: String, field: String) =
        (StartSupport.await(db.collection("config").document(doc).get()).get(field) as List<*>).map { it as Map<*, *> }

    /**
     * Collects every view of the given type depth-first, with the root before its children, so
     * results follow layout order.
     */
    private fun <T : View> all(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { all(root.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun positive() = (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

    /** The stream rows of the open channel dialog: each row's URL field and its ↑, ↓, - buttons. */
    private fun streamRows(): List<Pair<EditText, List<Button>>> {
        val rows = dialog().findViewById<LinearLayout>(R.id.layout_streams)
        return (0 until rows.childCount).map { val row = rows.getChildAt(it); all(row, EditText::class.java).single() to all(row, Button::class.java) }
    }

    /**
     * Advances 500 ms after each click so that writes and dialog changes are complete before the
     * next step.
     */
    private fun click(view: View) { view.performClick(); StartSupport.run(500) }

    @Test
    fun adminSeesTheChannelsAndRewritesTheStreamHost() {
        StartSupport.await(db.collection("config").document("channel_categories").set(mapOf("categoriesData" to
            listOf(mapOf("id" to "cat1", "name" to "Notícias", "isAdult" to false)))))
        // The stream host is in upper case, to check that the rewrite below matches hosts without
        // regard to case.
        StartSupport.await(channels.set(mapOf("channelsData" to listOf(mapOf("id" to "c1", "name" to "Canal Um",
            "logoUrl" to "https://media-old.example/logo.png", "idApi" to "1",
            "streamUrls" to listOf("https://MEDIA-OLD.example/live/1.m3u8", "https://other.example/1.m3u8"),
            "categoryId" to "cat1", "isPremium" to false, "isAdult" to false, "isAvailable" to true)))))
        val activity = open("admin")
        val rv = activity.findViewById<RecyclerView>(R.id.channelsRecyclerView)
        assertTrue(StartSupport.texts(rv).contains("Canal Um"))

        // This button rewrites media-old hosts to media-new in both the stream URLs and the logo,
        // and leaves other hosts and fields unchanged.
        activity.findViewById<android.view.View>(R.id.reorderChannelsBtn).performClick()
        StartSupport.run(500)
        val saved = (StartSupport.await(channels.get()).get("channelsData") as List<*>).single() as Map<*, *>
        assertEquals(listOf("https://media-new.example/live/1.m3u8", "https://other.example/1.m3u8"), saved["streamUrls"])
        assertEquals("https://media-new.example/logo.png", saved["logoUrl"])
        assertEquals("Canal Um", saved["name"])
    }

    @Test
    fun adminAddsAChannelWithOrderedStreams() {
        seedCategories()
        val activity = open("admin")
        click(activity.findViewById(R.id.addChannelFab))
        val d = dialog()
        d.findViewById<EditText>(R.id.et_nome_canal).setText("Canal Novo")
        d.findViewById<EditText>(R.id.et_logo_canal).setText("https://cdn.example/novo.png")
        d.findViewById<EditText>(R.id.et_id_api).setText("42")
        // Each click adds a stream row; with the one row the dialog starts with, this gives three
        // rows, numbered 0 to 2.
        repeat(2) { click(d.findViewById(R.id.action_code_cancel)) }
        streamRows().forEachIndexed { i, (url, _) -> url.setText("https://s.example/$i.m3u8") }
        // Each row's buttons run ↑, ↓, -, so index 0 moves up and index 2 removes.
        click(streamRows()[2].second[0])                    // ↑: 0, 2, 1
        click(streamRows()[2].second[2])                    // -: 0, 2
        // Position 1 selects cat2.
        d.findViewById<Spinner>(R.id.progress_circular_supporting_text).setSelection(1)
        d.findViewById<CheckBox>(R.id.cb_premium).isChecked = true
        // This button saves the channel and closes the dialog.
        click(d.findViewById(R.id.action_code_sent_description))

        val ch = saved("channels", "channelsData").single()
        assertEquals("Canal Novo", ch["name"])
        assertEquals("https://cdn.example/novo.png", ch["logoUrl"])
        assertEquals("42", ch["idApi"])
        assertEquals(listOf("https://s.example/0.m3u8", "https://s.example/2.m3u8"), ch["streamUrls"])
        assertEquals("cat2", ch["categoryId"])
        // The flag may be stored as isPremium or as premium; either passes.
        assertEquals(true, ch["isPremium"] ?: ch["premium"])
        // A new channel is available and not adult unless its boxes are changed.
        assertEquals(true, ch["isAvailable"] ?: ch["available"])
        assertEquals(false, ch["isAdult"] ?: ch["adult"])
        assertFalse(d.isShowing)
        assertTrue(StartSupport.texts(activity.findViewById(R.id.channelsRecyclerView)).contains("Canal Novo"))
    }

    @Test
    fun adminEditsAndDeletesAChannel() {
        seedCategories()
        StartSupport.await(channels.set(mapOf("channelsData" to listOf(
            mapOf("id" to "c1", "name" to "Alfa", "streamUrls" to listOf("https://s.example/a", "https://s.example/b"),
                "categoryId" to "cat2", "isAdult" to true, "isAvailable" to true),
            mapOf("id" to "c2", "name" to "Beta", "streamUrls" to listOf("https://s.example/c"), "categoryId" to "cat1")))))
        val activity = open("admin")
        val rv = activity.findViewById<RecyclerView>(R.id.channelsRecyclerView)
        // Opens the edit dialog for the first row, Alfa.
        click(rv.getChildAt(0).findViewById(R.id.btnEditChannel))
        val d = dialog()
        // The dialog preselects the channel's category, cat2, at index 1.
        assertEquals(1, d.findViewById<Spinner>(R.id.progress_circular_supporting_text).selectedItemPosition)
        assertTrue(d.findViewById<CheckBox>(R.id.cb_adult).isChecked)
        d.findViewById<EditText>(R.id.et_nome_canal).setText("Alfa HD")
        // ↓ on the first row swaps the two URLs.
        click(streamRows()[0].second[1])                    // ↓: b, a
        click(d.findViewById(R.id.action_code_sent_description))
        val edited = saved("channels", "channelsData").first { it["id"] == "c1" }
        assertEquals("Alfa HD", edited["name"])
        assertEquals(listOf("https://s.example/b", "https://s.example/a"), edited["streamUrls"])
        assertEquals("cat2", edited["categoryId"])
        assertEquals(true, edited["isAdult"] ?: edited["adult"])
        assertTrue(StartSupport.texts(rv).contains("Alfa HD"))

        click(rv.getChildAt(1).findViewById(R.id.btnEditChannel))
        assertEquals("Beta", dialog().findViewById<EditText>(R.id.et_nome_canal).text.toString())
        // This button deletes the channel being edited.
        click(dialog().findViewById(R.id.action_code_resend))
        assertEquals(listOf("c1"), saved("channels", "channelsData").map { it["id"] })
        assertFalse(StartSupport.texts(rv).contains("Beta"))
    }

    @Test
    fun adminAddsEditsAndDeletesACategory() {
        seedCategories()
        // This button opens the dialog that lists and manages categories.
        click(open("admin").findViewById(R.id.addCategoryFab))
        val manage = dialog()
        val rows = manage.findViewById<RecyclerView>(R.id.recyclerCategories)
        // Each category row shows its name followed by an "ID: " line.
        assertEquals(listOf("Notícias", "ID: cat1", "Esportes", "ID: cat2"), StartSupport.texts(rows))
        click(rows.getChildAt(1).findViewById(R.id.btnEdit))
        // The first EditText in the edit form holds the name.
        all(dialog().window!!.decorView, EditText::class.java).first().setText("Futebol")
        all(dialog().window!!.decorView, CheckBox::class.java).single().isChecked = true
        click(positive())
        assertEquals(listOf(Triple("cat1", "Notícias", false), Triple("cat2", "Futebol", true)),
            saved("channel_categories", "categoriesData").map { Triple(it["id"], it["name"], it["isAdult"] ?: it["adult"]) })

        // A new category needs only a name; it is added at the end of the list.
        click(manage.findViewById(R.id.btnAddCategory))
        all(dialog().window!!.decorView, EditText::class.java).single().setText("Filmes")
        click(positive())
        assertEquals(listOf("Notícias", "Futebol", "Filmes"), saved("channel_categories", "categoriesData").map { it["name"] })
        assertTrue(StartSupport.texts(rows).contains("Filmes"))

        // Deleting asks for confirmation, and the test accepts it through the positive button.
        click(rows.getChildAt(0).findViewById(R.id.btnDelete))
        click(positive())
        assertEquals(listOf("Futebol", "Filmes"), saved("channel_categories", "categoriesData").map { it["name"] })
    }

    @Test
    fun nonAdminIsTurnedAway() {
        // A regular user is sent away: the screen finishes right after the role check.
        assertTrue(open("user").isFinishing)
    }
}
