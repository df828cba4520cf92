/*
 * Exercises the comments sheet opened from the feed: loading, replying, liking, editing, deleting,
 * and what an admin may see and do. setUp stores one post with one comment by another user. Each
 * test opens the feed, taps the post's comments label to show the sheet, drives the sheet through
 * visible text found by find, and reads the stored documents back. Their fields sit inside a
 * nested data map.
 */
package app.ui2

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.StartSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class CommentsSheetTest {
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Declared as a getter, so each use builds a new reference to post p1's comments
     * subcollection.
     */
    private val comments get() = db.collection("posts").document("p1").collection("comments")

    @Before
    fun setUp() {
        StartSupport.reset()
        StartSupport.signIn("bia@example.com", "segredo1", "Bia")
        // commentsCount starts at 1 to match the single seeded comment; later checks expect it to
        // rise and fall with each stored or deleted comment.
        StartSupport.await(db.collection("posts").document("p1").set(mapOf("data" to mapOf(
            "authorId" to "x", "authorName" to "Caio", "caption" to "Olá feed", "createdAt" to Timestamp.now(), "commentsCount" to 1L))))
        StartSupport.await(comments.document("c1").set(mapOf("data" to mapOf(
            "authorId" to "x", "authorName" to "Caio", "text" to "Bom filme", "createdAt" to Timestamp.now(), "likedBy" to emptyList<String>()))))
    }

    private fun find(root: View, text: String): View? = when {
        // Matches only a view that is itself VISIBLE. Buttons and edit boxes are TextViews too, so
        // they are found by their label or current text. The first hit in depth-first order wins.
        root is TextView && root.text.toString() == text && root.visibility == View.VISIBLE -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Returns null once the document no longer exists, which the delete checks rely on.
     */
    private fun data(id: String) = StartSupport.await(comments.document(id).get()).get("data") as Map<*, *>?

    @Test
    fun loadReplyLikeEditDelete() {
        val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        StartSupport.run(1000)
        find(feed.window.decorView, "Comentários")!!.performClick()
        StartSupport.run(1000)
        // The sheet's tag carries the post id; if no sheet was shown for p1, the cast of the
        // missing fragment fails the test.
        val sheet = feed.supportFragmentManager.findFragmentByTag("comments_p1") as CommentsSheet
        val root = sheet.requireView()
        assertTrue(StartSupport.texts(root).containsAll(listOf("Caio", "Bom filme")))

        // Reply: the box gets the mention; the stored comment points at its parent.
        find(root, "Responder")!!.performClick()
        val input = root.findViewById<EditText>(R.id.etComment)
        // Replying prefills the box with an @mention of the parent comment's author and a trailing
        // space, so the appended text follows the mention directly.
        assertEquals("@Caio ", input.text.toString())
        input.append("concordo")
        find(root, "Enviar")!!.performClick()
        StartSupport.run(1000)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val reply = StartSupport.await(comments.get()).documents.single { it.id != "c1" }
        assertEquals(mapOf("text" to "@Caio concordo", "parentId" to "c1", "authorId" to uid),
            (reply.get("data") as Map<*, *>).filterKeys { it in setOf("text", "parentId", "authorId") })
        // Storing the reply raises the post's count from 1 to 2.
        assertEquals(2L, (StartSupport.await(db.document("posts/p1").get()).get("data") as Map<*, *>)["commentsCount"])

        // Like another's comment.
        find(root, "Curtir")!!.performClick()
        StartSupport.run(1000)
        // The first visible Curtir in tree order belongs to the seeded comment, so its likedBy
        // becomes a list holding only the signed-in user's id.
        assertEquals(listOf(uid), data("c1")!!["likedBy"])

        // Edit and delete one's own reply (shown since it was sent) through its menu.
        val more = find(root, "Mais opções")!!
        // The options button is found once and this same view is clicked again later for the
        // delete.
        more.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's item listener is called directly with the edit item, rather than clicking a
        // row in the popup.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_edit))
        val edit = ShadowAlertDialog.getLatestAlertDialog()
        // The edit dialog's box is found by the reply's current text, then overwritten.
        find(edit.window!!.decorView, "@Caio concordo")!!.let { (it as EditText).setText("editado") }
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)
        assertEquals("editado", data(reply.id)!!["text"])
        assertEquals(true, data(reply.id)!!["edited"])

        more.performClick()
        val menu2 = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu2).onMenuItemClickListener.onMenuItemClick(menu2.menu.findItem(R.id.action_delete))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)
        assertEquals(null, data(reply.id))
    }

    @Test
    fun anAdminSeesHowManyLikedAComment() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // A dotted field path updates only the nested role field and leaves the rest of the data
        // map alone.
        StartSupport.await(db.collection("users").document(uid).update(mapOf("data.role" to "admin")))
        StartSupport.await(comments.document("c1").update(mapOf("data.likedBy" to listOf("a", "b"))))
        val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        StartSupport.run(1000)
        find(feed.window.decorView, "Comentários")!!.performClick()
        StartSupport.run(1000)
        val sheet = feed.supportFragmentManager.findFragmentByTag("comments_p1") as CommentsSheet
        // With two likes stored, an admin sees the count in the like label; the assert message
        // dumps all texts to show what was on screen if it fails.
        assertTrue(StartSupport.texts(sheet.requireView()).toString(), StartSupport.texts(sheet.requireView()).contains("Curtir (2)"))
    }

    private fun openSheet(): View {
        val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        StartSupport.run(1000)
        find(feed.window.decorView, "Comentários")!!.performClick()
        StartSupport.run(1000)
        return (feed.supportFragmentManager.findFragmentByTag("comments_p1") as CommentsSheet).requireView()
    }

    @Test
    fun sentCommentsAndRepliesShowAtOnceAndAReplyDoesNotStick() {
        val root = openSheet()
        val input = root.findViewById<EditText>(R.id.etComment)
        input.setText("Ótimo")
        find(root, "Enviar")!!.performClick()
        StartSupport.run(1000)
        // The sent comment shows in the list right after sending, without reopening the sheet.
        assertTrue(StartSupport.texts(root).contains("Ótimo"))

        find(root, "Responder")!!.performClick()
        input.append("sim")
        find(root, "Enviar")!!.performClick()
        StartSupport.run(1000)
        assertTrue(StartSupport.texts(root).toString(), StartSupport.texts(root).contains("@Caio sim"))

        // The next one is a plain comment again.
        assertEquals("Escreva um comentário…", input.hint.toString())
        input.setText("Outro")
        find(root, "Enviar")!!.performClick()
        StartSupport.run(1000)
        val next = StartSupport.await(comments.get()).documents.single { (it.get("data") as Map<*, *>)["text"] == "Outro" }
        assertEquals(null, (next.get("data") as Map<*, *>)["parentId"])

        // Closing the sheet before the server answers keeps the app running and the comment sent.
        input.setText("Tchau")
        find(root, "Enviar")!!.performClick()
        ShadowDialog.getLatestDialog().dismiss()
        StartSupport.run(1000)
        assertTrue(StartSupport.await(comments.get()).documents.any { (it.get("data") as Map<*, *>)["text"] == "Tchau" })
    }

    @Test
    fun repliesListUnderTheirParentAndOnlyAnAdminManagesOthersComments() {
        StartSupport.await(comments.document("c2").set(mapOf("data" to mapOf("authorId" to "y", "authorName" to "Davi",
            "text" to "Também acho", "parentId" to "c1", "createdAt" to Timestamp.now()))))
        StartSupport.await(db.document("posts/p1").update(mapOf("data.commentsCount" to 2L)))
        val root = openSheet()
        // The reply stays hidden until its parent's reply link is tapped; after that, the reply's
        // text comes after the parent's in tree order.
        assertEquals(null, find(root, "Também acho"))
        find(root, "Ver respostas (1)")!!.performClick()
        StartSupport.run(500)
        val shown = StartSupport.texts(root)
        assertTrue(shown.toString(), shown.indexOf("Também acho") > shown.indexOf("Bom filme"))
        // Neither comment belongs to the signed-in user, so a non-admin gets no options button at
        // all.
        assertEquals(null, find(root, "Mais opções"))

        // An admin deletes another's comment; its reply goes with it and the feed counts 0.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(db.collection("users").document(uid).update(mapOf("data.role" to "admin")))
        val admin = openSheet()
        find(admin, "Mais opções")!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_delete))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)
        // The count was set to 2 above; deleting the parent together with its reply brings the
        // feed's label down to 0.
        assertEquals(listOf(null, null), listOf(data("c1"), data("c2")))
        val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        StartSupport.run(1000)
        assertTrue(StartSupport.texts(feed.window.decorView).contains("0 curtidas • 0 comentários"))
    }
}
