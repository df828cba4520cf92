package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertFalse
import standin.Blobs
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class FeedActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        StandInServer.start()
        StartSupport.signIn("bia@example.com", "segredo1", "Bia")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf("premium" to true)), SetOptions.merge()))
        StartSupport.await(db.collection("posts").document("p1").set(mapOf("data" to mapOf(
            "authorId" to "x", "authorName" to "Caio", "caption" to "Olá feed", "createdAt" to Timestamp.now(),
            "likesCount" to 2L, "commentsCount" to 0L, "likedBy" to emptyList<String>()))))
    }

    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.visibility == View.VISIBLE -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    private fun data(path: String): Map<*, *> = StartSupport.await(db.document(path).get()).get("data") as Map<*, *>

    @Test
    fun postsLoadLikeAndImagePost() {
        val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        StartSupport.run(1000)
        val root = feed.window.decorView
        assertTrue(StartSupport.texts(root).containsAll(listOf("Caio", "Olá feed", "2 curtidas • 0 comentários")))

        find(root, "Curtir")!!.performClick()
        StartSupport.run(1000)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(3L, data("posts/p1")["likesCount"])
        assertEquals(listOf(uid), data("posts/p1")["likedBy"])

        // Compose: the FAB opens "Novo post"; attach an image picked through the chooser, type, publish.
        val fab = (feed.binding.fab as View)
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        find(dialog.window!!.decorView, "Vincular conteúdo")!!.performClick()
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener
            .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(1))
        val picked = Uri.parse("android.resource://${feed.packageName}/${R.drawable.ic_image_placeholder}")
        val bytes = feed.contentResolver.openInputStream(picked)!!.readBytes()
        val request = shadowOf(feed).nextStartedActivityForResult
        shadowOf(feed).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        feed.captionInput!!.setText("Meu post")
        find(dialog.window!!.decorView, "Publicar")!!.performClick()
        val posts = { StartSupport.await(db.collection("posts").get()).documents.map { it.get("data") as Map<*, *> } }
        for (i in 0 until 50) if (posts().size < 2) StartSupport.run(200)
        val mine = posts().single { it["authorId"] == uid }
        assertEquals("Meu post", mine["caption"])
        assertEquals("image", mine["mediaType"])
        val path = Uri.decode((mine["imageUrl"] as String).substringAfter("/o/"))
        assertTrue(path.startsWith("feed/$uid/"))
        assertTrue(Blobs.BY_PATH[path]!!.contentEquals(bytes))
    }

    @Test
    fun adminEditsAndDeletesAPost() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf("role" to "admin")), SetOptions.merge()))
        val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        StartSupport.run(1000)
        val more = { feed.findViewById<RecyclerView>(2131362652).getChildAt(0).findViewById<View>(R.id.BsAlertDialog) }
        assertEquals(View.VISIBLE, more().visibility)

        more().performClick()
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.action_edit)) }
        val edit = ShadowDialog.getLatestDialog()
        feed.captionInput!!.setText("Olá, feed!")
        find(edit.window!!.decorView, feed.getString(R.string.item_save))!!.performClick()
        StartSupport.run(1000)
        assertEquals(listOf("Olá, feed!", true), data("posts/p1").let { listOf(it["caption"], it["edited"]) })

        more().performClick()
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.action_delete)) }
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)
        assertFalse(StartSupport.await(db.document("posts/p1").get()).exists())
    }

    @Test
    fun loadedPostsAreCachedAndShownBeforeTheNextLoad() {
        Robolectric.buildActivity(FeedActivity::class.java).setup()
        StartSupport.run(1000)
        app.cache.PostCache.cachedPosts = null
        StartSupport.await(db.document("posts/p1").delete())
        val again = Robolectric.buildActivity(FeedActivity::class.java).create().get()
        assertEquals(listOf("Olá feed"), again.adapter.posts.map { it.caption })
    }
}
