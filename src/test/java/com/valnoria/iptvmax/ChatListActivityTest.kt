/*
 * Drives ChatListActivity under Robolectric against the FirebaseFirestore and FirebaseAuth
 * instances, using StartSupport for reset, sign-in and waiting. setUp signs a user in, gives that
 * user the admin role under data.role and seeds room r1 titled "Geral". Each test builds the
 * activity, acts through its FAB, rows and dialogs, and then checks both the chat_rooms documents
 * and the texts on screen. The helpers find a row by its visible title, reach the newest dialog's
 * list or text field, and read a room's data map, so dialog steps must follow the order in which
 * the dialogs open.
 */
package com.valnoria.iptvmax

import android.app.AlertDialog
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.Blobs

@RunWith(RobolectricTestRunner::class)
class ChatListActivityTest {
    /**
     * A getter, so every access calls FirebaseFirestore.getInstance() afresh instead of keeping an
     * instance in the test object.
     */
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        StartSupport.reset()
        StartSupport.signIn("adm@example.com", "segredo1", "Adm")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The role is nested under "data", and SetOptions.merge() keeps any other fields already
        // on this user document; the non-admin test later overwrites the document without merge.
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf("role" to "admin")), SetOptions.merge()))
        // Seeds r1 with a title, a last message and a timestamp of now; the tests find its row by
        // the title "Geral".
        StartSupport.await(db.collection("chat_rooms").document("r1").set(mapOf("data" to mapOf(
            "title" to "Geral", "lastMessage" to "oi", "lastMessageAt" to Timestamp.now()))))
    }

    /**
     * Depth-first search that returns the first visible TextView whose text equals the string
     * exactly; hidden views are skipped, and null comes back when nothing matches.
     */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.visibility == View.VISIBLE -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Returns the room's "data" map, or null once the document is gone, which the delete step
     * relies on.
     */
    private fun room(id: String) = StartSupport.await(db.document("chat_rooms/$id").get()).get("data") as Map<*, *>?

    private fun latestEdit(): EditText = ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.findViewsOfType(EditText::class.java).first()

    /**
     * Clicks position item in the first ListView of the newest dialog; the tests use 0 for rename,
     * 1 for photo and 2 for delete, so this depends on the order of the long-press menu.
     */
    private fun pick(item: Int) = ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.findViewsOfType(android.widget.ListView::class.java).first().performItemClick(null, item, 0)

    /**
     * Starts at the visible TextView with that title and climbs parents until it reaches the view
     * whose parent is the RecyclerView, which is the row; if the title is not shown the sequence
     * is empty and first throws NoSuchElementException.
     */
    private fun row(screen: ChatListActivity, title: String) =
        generateSequence(find(screen.window.decorView, title)) { it.parent as? View }.first { it.parent is androidx.recyclerview.widget.RecyclerView }

    /**
     * Long-clicks the row view that row() returns, not the TextView inside it.
     */
    private fun longPress(screen: ChatListActivity, title: String) = row(screen, title).performLongClick()

    /**
     * Depth-first collection of every view of the given class, including the receiver; the
     * children of a matching view are not searched.
     */
    private fun <T : View> View.findViewsOfType(cls: Class<T>): List<T> = when {
        cls.isInstance(this) -> listOf(cls.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findViewsOfType(cls) }
        else -> emptyList()
    }

    @Test
    fun adminCreatesRenamesSetsPhotoAndDeletes() {
        // setup() takes the activity through create, start and resume before the list is read.
        val screen = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        StartSupport.run(1000)
        // The seeded room must be listed before any admin action.
        assertTrue(StartSupport.texts(screen.window.decorView).contains("Geral"))

        // Create a room through the admin FAB; the live list shows it.
        val fab = screen.findViewById<FloatingActionButton>(R.id.imageButton)
        // With the admin role the create FAB is visible; the user test expects GONE for the same
        // view.
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        latestEdit().setText("Filmes")
        // Confirms the create dialog whose field was just filled; latestEdit and the positive
        // button both read the newest AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)
        // single fails unless exactly one room other than r1 exists, so the create must have
        // written one document under a generated id.
        val created = StartSupport.await(db.collection("chat_rooms").get()).documents.single { it.id != "r1" }
        assertEquals("Filmes", (created.get("data") as Map<*, *>)["title"])
        assertTrue(ShadowToast.showedToast("Chat criado"))
        assertTrue(StartSupport.texts(screen.window.decorView).contains("Filmes"))

        // Long-press "Geral": rename, then change its photo.
        longPress(screen, "Geral")
        // Item 0 of the long-press menu opens the rename dialog, which is filled and confirmed
        // below.
        pick(0)
        latestEdit().setText("Geral 2")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)
        // The rename changes data.title on r1 itself rather than adding a room.
        assertEquals("Geral 2", room("r1")!!["title"])

        longPress(screen, "Geral 2")
        // Item 1 starts an image pick for result; the pending request is taken from the shadow and
        // answered with a drawable resource Uri.
        pick(1)
        val picked = Uri.parse("android.resource://${screen.packageName}/${R.drawable.ic_image_placeholder}")
        val request = shadowOf(screen).nextStartedActivityForResult
        // Answering with RESULT_OK and the Uri as intent data is how the activity receives the
        // picked image.
        shadowOf(screen).receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(picked))
        StartSupport.run(1000)
        // The upload lands under the room's id, chat_rooms/r1/photo.jpg, and data.photoUrl must
        // become a non-empty string.
        assertTrue(Blobs.BY_PATH.containsKey("chat_rooms/r1/photo.jpg"))
        assertTrue((room("r1")!!["photoUrl"] as String).isNotEmpty())

        // Delete it.
        longPress(screen, "Geral 2")
        // Item 2 is delete, which asks for confirmation before the document is removed.
        pick(2)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)
        // After confirmation the document reads as null and the list no longer shows the title.
        assertEquals(null, room("r1"))
        assertFalse(StartSupport.texts(screen.window.decorView).contains("Geral 2"))
    }

    @Test
    fun aRoomCreatedWithAPickedPhotoCarriesIt() {
        // Creates a room with a photo picked inside the create dialog before the dialog is
        // confirmed.
        val screen = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        StartSupport.run(1000)
        screen.findViewById<FloatingActionButton>(R.id.imageButton).performClick()
        latestEdit().setText("Novidades")
        // Only the dialog's ImageView that has a click listener starts the pick; first throws if
        // there is none.
        ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.findViewsOfType(android.widget.ImageView::class.java).first { it.hasOnClickListeners() }.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        val picked = Uri.parse("android.resource://${screen.packageName}/${R.drawable.ic_image_placeholder}")
        shadowOf(screen).receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(picked))
        // The create dialog is still the newest one after the pick result, so its positive button
        // confirms the name and the photo together.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)
        val created = StartSupport.await(db.collection("chat_rooms").get()).documents.single { it.id != "r1" }
        assertTrue(ShadowToast.showedToast("Chat criado"))
        // The photo path uses the new room's generated id, and that room's photoUrl must be set.
        assertTrue(Blobs.BY_PATH.containsKey("chat_rooms/${created.id}/photo.jpg"))
        assertTrue((room(created.id)!!["photoUrl"] as String).isNotEmpty())
    }

    @Test
    fun userSeesRoomsLiveWithoutAdminActionsAndOpensOne() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Without merge this replaces the whole user document, so only role "user" remains under
        // data.
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf("role" to "user"))))
        val screen = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        StartSupport.run(1000)
        // A non-admin gets no create FAB.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.imageButton).visibility)

        // Another member writes: a new room comes first, the old one's last message changes.
        StartSupport.await(db.document("chat_rooms/r2").set(mapOf("data" to mapOf(
            "title" to "Séries", "lastMessage" to "novo", "lastMessageAt" to Timestamp(Timestamp.now().seconds + 60, 0)))))
        // The update touches only data.lastMessage; r2 was written with a lastMessageAt 60 seconds
        // ahead, so it should sort above r1.
        StartSupport.await(db.document("chat_rooms/r1").update("data.lastMessage", "tchau"))
        StartSupport.run(1000)
        val shown = StartSupport.texts(screen.window.decorView)
        // Both writes must appear without reopening the screen, and the later lastMessageAt puts
        // "Séries" above "Geral"; the list itself is the failure message, so a failure shows what
        // was on screen.
        assertTrue(shown.toString(), shown.containsAll(listOf("novo", "tchau")) && shown.indexOf("Séries") < shown.indexOf("Geral"))

        // Long press offers nothing to a non-admin; a tap opens the room with its id and title.
        ShadowAlertDialog.reset()
        // The latest dialog was reset just before, so a null result here means the long press
        // opened nothing.
        longPress(screen, "Geral")
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        row(screen, "Séries").performClick()
        // A tap starts ChatRoomActivity with the room's id and title, r2 and "Séries", under the
        // activity's own extra keys.
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ChatRoomActivity::class.java.name, opened.component!!.className)
        assertEquals(listOf("r2", "Séries"), listOf(opened.getStringExtra(ChatRoomActivity.EXTRA_ROOM_ID), opened.getStringExtra(ChatRoomActivity.EXTRA_ROOM_TITLE)))
    }
}
