/*
 * Robolectric tests that drive the feed screen against Firestore and check both what it shows and
 * what it writes. setUp resets shared test state, signs a user in, marks them premium and seeds
 * one post, p1, with two likes. Each test then builds a FeedActivity and calls StartSupport.run so
 * the load can finish. It acts through views, dialogs and popup menus, then reads documents back;
 * every field sits inside a nested "data" map. For uploaded media, the test decodes the storage
 * path after "/o/" in the stored URL and compares those bytes with Blobs.BY_PATH.
 */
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertFalse
import app.chat.ContentCache
import app.ui2.PlayerViewHolder2
import standin.Blobs

@RunWith(RobolectricTestRunner::class)
class FeedActivityTest {
    /**
     * This is a getter rather than a stored value, so each use calls getInstance again instead of
     * keeping the first instance.
     */
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        // Reset runs before signIn, so the signed-in user and the documents written below are the
        // state every test starts from.
        StartSupport.reset()
        StartSupport.signIn("bia@example.com", "segredo1", "Bia")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // SetOptions.merge folds premium into the user's existing "data" map, so other fields
        // written at sign-in stay in place.
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf("premium" to true)), SetOptions.merge()))
        // p1 starts with likesCount 2, commentsCount 0 and an empty likedBy. The feed renders that
        // as "2 curtidas • 0 comentários", and a like should take it to 3.
        StartSupport.await(db.collection("posts").document("p1").set(mapOf("data" to mapOf(
            "authorId" to "x", "authorName" to "Caio", "caption" to "Olá feed", "createdAt" to Timestamp.now(),
            "likesCount" to 2L, "commentsCount" to 0L, "likedBy" to emptyList<String>()))))
    }

    /**
     * Depth-first search that returns the first visible TextView whose text matches exactly.
     * Buttons are TextViews, so they match too. Only the view's own visibility is checked, which
     * keeps a hidden toggle label from being clicked.
     */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.visibility == View.VISIBLE -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Reads a document's nested "data" map. For a missing document the cast of null throws, so use
     * await(...).exists() to check a deletion instead.
     */
    private fun data(path: String): Map<*, *> = StartSupport.await(db.document(path).get()).get("data") as Map<*, *>

    @Test
    fun postsLoadLikeAndImagePost() {
        // setup() runs create, start and resume, so the first post load has already started.
        val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        StartSupport.run(1000)
        val root = feed.window.decorView
        assertTrue(StartSupport.texts(root).containsAll(listOf("Caio", "Olá feed", "2 curtidas • 0 comentários")))

        // Liking as the signed-in user should raise likesCount from 2 to 3 and put exactly that
        // uid into likedBy.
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
        find(dialog.window!!.decorView, "Anexo")!!.performClick()
        // Menu item 1 is the attachment choice that ends as mediaType "image" below. The gif and
        // video test uses items 2 and 3.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener
            .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(1))
        // An android.resource URI lets the content resolver return real bytes under Robolectric;
        // they are read now for the byte comparison at the end.
        val picked = Uri.parse("android.resource://${feed.packageName}/${R.drawable.ic_image_placeholder}")
        val bytes = feed.contentResolver.openInputStream(picked)!!.readBytes()
        // Takes the chooser request the menu fired, then answers it with RESULT_OK and the picked
        // URI, as the system picker would.
        val request = shadowOf(feed).nextStartedActivityForResult
        shadowOf(feed).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        feed.captionInput!!.setText("Meu post")
        find(dialog.window!!.decorView, "Publicar")!!.performClick()
        val posts = { StartSupport.await(db.collection("posts").get()).documents.map { it.get("data") as Map<*, *> } }
        // Polls up to 50 times with run(200) until the store holds two posts, p1 and the new one.
        for (i in 0 until 50) if (posts().size < 2) StartSupport.run(200)
        // single fails unless exactly one post has this uid as author; the seeded post's authorId
        // is "x".
        val mine = posts().single { it["authorId"] == uid }
        assertEquals("Meu post", mine["caption"])
        assertEquals("image", mine["mediaType"])
        // The URL carries the storage path encoded after "/o/". For example, "feed%2Fx%2Fclip.mp4"
        // decodes to "feed/x/clip.mp4".
        val path = Uri.decode((mine["imageUrl"] as String).substringAfter("/o/"))
        assertTrue(path.startsWith("feed/$uid/"))
        assertTrue(Blobs.BY_PATH[path]!!.contentEquals(bytes))
    }

    @Test
    fun adminEditsAndDeletesAPost() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Merging role "admin" leaves the premium flag from setUp in place. The more button on a
        // row is expected to show only for this role.
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf("role" to "admin")), SetOptions.merge()))
        val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        StartSupport.run(1000)
        // A lambda, so the first row's BsAlertDialog view is looked up fresh on each call after
        // the list redraws.
        val more = { feed.findViewById<RecyclerView>(2131362652).getChildAt(0).findViewById<View>(R.id.BsAlertDialog) }
        assertEquals(View.VISIBLE, more().visibility)

        more().performClick()
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.action_edit)) }
        val edit = ShadowDialog.getLatestDialog()
        feed.captionInput!!.setText("Olá, feed!")
        // The save button is found by its string resource, so the match follows whatever text the
        // app's resources give it.
        find(edit.window!!.decorView, feed.getString(R.string.item_save))!!.performClick()
        StartSupport.run(1000)
        // Saving an edit should store the new caption and also set edited to true.
        assertEquals(listOf("Olá, feed!", true), data("posts/p1").let { listOf(it["caption"], it["edited"]) })

        more().performClick()
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.action_delete)) }
        // Delete asks for confirmation first; the post is removed only after the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)
        // data() would throw on the deleted document, so existence is checked directly.
        assertFalse(StartSupport.await(db.document("posts/p1").get()).exists())
    }

    @Test
    fun loadedPostsAreCachedAndShownBeforeTheNextLoad() {
        // The first activity loads p1, which fills the post cache.
        Robolectric.buildActivity(FeedActivity::class.java).setup()
        StartSupport.run(1000)
        // The in-memory field is cleared and p1 is deleted from the store. If the caption still
        // appears, it came from a cache that outlives cachedPosts.
        app.cache.PostCache.cachedPosts = null
        StartSupport.await(db.document("posts/p1").delete())
        // Only create() runs and there is no StartSupport.run, so the adapter holds what was shown
        // before any new load could finish.
        val again = Robolectric.buildActivity(FeedActivity::class.java).create().get()
        assertEquals(listOf("Olá feed"), again.adapter.posts.map { it.caption })
    }

    /** Pulls the feed down: runs the swipe layout's refresh listener as the gesture does. */
    private fun refresh(feed: FeedActivity) {
        val layout = feed.binding.refresh as androidx.swiperefreshlayout.widget.SwipeRefreshLayout
        // SwipeRefreshLayout has no public getter for its listener, so its private mListener field
        // is read by reflection. This depends on that field name in the library.
        val listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        StartSupport.run(1000)
        // After the reload the spinner must be turned off again.
        assertFalse(layout.isRefreshing)
    }

    /**
     * Tapping the FAB opens the composer dialog; its decor view is returned so find can search it.
     */
    private fun composer(feed: FeedActivity): View {
        (feed.binding.fab as View).performClick()
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /** Publishes the open composer with [caption] and returns the stored post once it is there. */
    private fun publish(feed: FeedActivity, dialog: View, caption: String): Map<*, *> {
        feed.captionInput!!.setText(caption)
        find(dialog, "Publicar")!!.performClick()
        // Matches by caption, so each call within a test needs a distinct caption.
        val mine = { StartSupport.await(db.collection("posts").get()).documents.map { it.get("data") as Map<*, *> }.firstOrNull { it["caption"] == caption } }
        // Polls up to 50 times with run(200); if the post never appears, the !! below throws.
        for (i in 0 until 50) if (mine() == null) StartSupport.run(200)
        return mine()!!
    }

    @Test
    fun gifAndVideoPostsUploadThroughTheFeedFunction() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        for ((item, type, res) in listOf(Triple(2, "gif", R.drawable.ic_image_placeholder), Triple(3, "video", R.drawable.ic_perm))) {
            // A fresh activity is built each round because a successful publish finishes the
            // previous one.
            val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
            StartSupport.run(1000)
            val dialog = composer(feed)
            find(dialog, "Anexo")!!.performClick()
            ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(item)) }
            // The started intent is a chooser; the picker's requested MIME type is on the intent
            // wrapped in EXTRA_INTENT.
            val request = shadowOf(feed).nextStartedActivityForResult.intent
            assertEquals(if (type == "gif") "image/gif" else "video/*", request.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
            // A resource URI: the composer previews any pick with setImageURI, which a device only
            // logs for a video file but Robolectric's image decoder cannot take.
            val picked = Uri.parse("android.resource://${feed.packageName}/$res")
            val bytes = feed.contentResolver.openInputStream(picked)!!.readBytes()
            shadowOf(feed).receiveResult(request, Activity.RESULT_OK, Intent().setData(picked))
            val post = publish(feed, dialog, "Meu $type")
            assertEquals(listOf(type, uid), listOf(post["mediaType"], post["authorId"]))
            // A video post stores its link under videoUrl, while a gif is stored like an image
            // under imageUrl.
            val url = post[if (type == "video") "videoUrl" else "imageUrl"] as String
            val path = Uri.decode(url.substringAfter("/o/"))
            assertTrue(path.startsWith("feed/$uid/"))
            assertTrue(Blobs.BY_PATH[path]!!.contentEquals(bytes))
            // Publishing successfully closes the feed activity.
            assertTrue(feed.isFinishing)
        }
    }

    @Test
    fun postsMentionATitlePickedInSearchAndAChannelPickedInChannels() {
        // The cached catalogue is cleared so the search screen reads the catalogue seeded next.
        ContentCache.contents = null
        StartSupport.seedCatalogue()
        // Seeds one channel, c2, in config/channels for the channel picker to list.
        StartSupport.await(db.document("config/channels").set(mapOf("channelsData" to listOf(
            mapOf("id" to "c2", "name" to "Bola Viva", "categoryId" to "sport", "categoryName" to "Esportes", "streamUrls" to listOf("https://live.example/c2.m3u8"))))))
        // "Vincular conteúdo" opens search in pick mode, "Canal" the channels in pick mode.
        for ((button, screen) in listOf("Vincular conteúdo" to SearchActivity::class.java, "Canal" to CanaisActivity::class.java)) {
            // Each button gets its own feed activity and composer.
            val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
            StartSupport.run(1000)
            val dialog = composer(feed)
            find(dialog, button)!!.performClick()
            val request = shadowOf(feed).nextStartedActivityForResult.intent
            // The picker is started with the exact request intent, so it opens in the pick mode
            // that intent asks for.
            val picker = Robolectric.buildActivity(screen, request).setup().get()
            StartSupport.run(3000)
            if (picker is SearchActivity) {
                picker.findViewById<TextView>(R.id.search_input).text = "aurora"
                picker.findViewById<View>(R.id.search_button).performClick()
                StartSupport.run(3000)
            }
            // The two pickers use different list ids: rv for search and recycler for channels.
            val list = picker.findViewById<RecyclerView>(if (picker is SearchActivity) R.id.rv else R.id.recycler)
            list.getChildAt(0).performClick()
            StartSupport.run(500)
            // Hands the picker's result code and data back to the feed, as the framework would
            // when the picker finishes.
            shadowOf(feed).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            val label = if (picker is SearchActivity) "Selecionada série: Estação Aurora" else "Selecionado canal: Bola Viva"
            // The composer confirms the pick with a label naming its kind and title.
            assertTrue(StartSupport.texts(dialog).contains(label))
            val post = publish(feed, dialog, "Veja $button")
            // A pick is stored as a mentionType, mentionId and mentionTitle triple: a series for
            // search, channel c2 for channels.
            assertEquals(if (picker is SearchActivity) listOf("series", "900101", "Estação Aurora") else listOf("channel", "c2", "Bola Viva"),
                listOf(post["mentionType"], post["mentionId"], post["mentionTitle"]))
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aVideoPostOnScreenPlaysMutedUnmutesOnTapAndStopsOnPause() {
        // The encoded path decodes to "feed/x/clip.mp4", in the same "/o/" form as uploaded media
        // URLs.
        val url = "https://storage.example/o/feed%2Fx%2Fclip.mp4"
        StartSupport.await(db.collection("posts").document("p2").set(mapOf("data" to mapOf(
            "authorId" to "x", "authorName" to "Caio", "caption" to "Olha o vídeo", "createdAt" to Timestamp.now(),
            "mediaType" to "video", "videoUrl" to url))))
        val controller = Robolectric.buildActivity(FeedActivity::class.java).setup()
        StartSupport.run(1000)
        val recycler = controller.get().binding.recycler as RecyclerView
        // Once the posts load, the video post that shows enough of itself plays, muted.
        val holder = recycler.findViewHolderForAdapterPosition(0) as PlayerViewHolder2
        val player = holder.player!!
        // Autoplay starts muted: playWhenReady is true, volume is 0f, and the media item's URI is
        // the post's videoUrl.
        assertEquals(listOf(true, 0f, url), listOf(player.playWhenReady, player.volume, player.currentMediaItem?.localConfiguration?.uri.toString()))
        assertEquals(View.VISIBLE, holder.playerView.visibility)
        // A tap on the holder's previousButton raises the volume to 1f.
        holder.previousButton.performClick()
        assertEquals(1f, player.volume)
        // Pausing the activity stops playback and hides the player view.
        controller.pause()
        assertEquals(listOf(false, View.GONE), listOf(player.playWhenReady, holder.playerView.visibility))
    }

    @Test
    fun unlikeAndAnAdminChangesThePostImageThenPullsToRefresh() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf("role" to "admin")), SetOptions.merge()))
        // The store already says this user liked p1, with a count of 3, so the row offers
        // "Descurtir".
        StartSupport.await(db.document("posts/p1").update(mapOf("data.likedBy" to listOf(uid), "data.likesCount" to 3L)))
        val feed = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        StartSupport.run(1000)
        val root = feed.window.decorView
        // Unliking should take likesCount from 3 to 2 and remove the uid, leaving likedBy empty.
        find(root, "Descurtir")!!.performClick()
        StartSupport.run(1000)
        assertEquals(listOf(2L, emptyList<String>()), data("posts/p1").let { listOf(it["likesCount"], it["likedBy"]) })

        // Edit: "new image" picks through the chooser, save uploads it and stores its url.
        feed.findViewById<RecyclerView>(2131362652).getChildAt(0).findViewById<View>(R.id.BsAlertDialog).performClick()
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.action_edit)) }
        val edit = ShadowDialog.getLatestDialog().window!!.decorView
        // btnCamera on the edit dialog starts a picker request, which is answered with the
        // resource image.
        edit.findViewById<View>(R.id.btnCamera).performClick()
        val picked = Uri.parse("android.resource://${feed.packageName}/${R.drawable.ic_image_placeholder}")
        shadowOf(feed).receiveResult(shadowOf(feed).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        feed.captionInput!!.setText("Com foto")
        edit.findViewById<View>(R.id.btnSave).performClick()
        // Polls until imageUrl appears, then runs another 500 before checking caption, edited and
        // the uploaded bytes.
        for (i in 0 until 50) if (data("posts/p1")["imageUrl"] == null) StartSupport.run(200)
        StartSupport.run(500)
        val post = data("posts/p1")
        assertEquals(listOf("Com foto", true), listOf(post["caption"], post["edited"]))
        val path = Uri.decode((post["imageUrl"] as String).substringAfter("/o/"))
        assertTrue(Blobs.BY_PATH[path]!!.contentEquals(feed.contentResolver.openInputStream(picked)!!.readBytes()))

        // Pull to refresh reloads what the store now holds.
        StartSupport.await(db.document("posts/p1").update(mapOf("data.commentsCount" to 4L)))
        refresh(feed)
        // The expected stats line is built from likesCount 2 after the unlike and commentsCount 4:
        // "2 curtidas • 4 comentários".
        assertTrue(StartSupport.texts(root).containsAll(listOf("Com foto", "2 curtidas • 4 comentários")))
    }
}
