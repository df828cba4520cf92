/*
 * Tests ChatRoomActivity for room r1 under Robolectric. setUp stores a user "caio" with a name,
 * signs Bia in, and seeds r1 with message m1 from caio. open() launches the screen with the room
 * id and title extras and waits, and the tests then check the rendered texts, the delivered and
 * read marks the screen writes on the other member's message, what a send stores in the messages
 * subcollection and on the room, and the ticks drawn for the user's own message as the other side
 * updates it.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatRoomActivityTest {
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * A getter over r1's messages subcollection, resolved again on every use.
     */
    private val messages get() = db.collection("chat_rooms").document("r1").collection("messages")

    @Before
    fun setUp() {
        StartSupport.reset()
        // caio's document carries "nome", which the screen must show as m1's sender instead of the
        // uid.
        StartSupport.await(db.document("users/caio").set(mapOf("data" to mapOf("nome" to "Caio"))))
        StartSupport.signIn("bia@example.com", "segredo1", "Bia")
        StartSupport.await(db.document("chat_rooms/r1").set(mapOf("data" to mapOf("title" to "Geral", "lastMessageAt" to Timestamp.now()))))
        // m1 starts with an empty deliveredTo list and an empty readBy map, so the marks checked
        // later can only come from the opened screen.
        StartSupport.await(messages.document("m1").set(mapOf("data" to mapOf(
            "senderUid" to "caio", "text" to "Alguém aí?", "createdAt" to Timestamp.now(),
            "deliveredTo" to emptyList<String>(), "readBy" to emptyMap<String, Any>()))))
    }

    @Test
    fun messagesLiveSendAndReceipts() {
        val room = open()
        val shown = StartSupport.texts(room.window.decorView)
        // "Caio" comes from users/caio, the sender of m1.
        assertTrue(shown.toString(), shown.containsAll(listOf("Geral", "Alguém aí?", "Caio")))

        // The other member's message gets this user's delivered and read marks.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val m1 = StartSupport.await(messages.document("m1").get()).get("data") as Map<*, *>
        // deliveredTo becomes exactly this user's uid, and readBy gains a key for the same uid.
        assertEquals(listOf(uid), m1["deliveredTo"])
        assertTrue((m1["readBy"] as Map<*, *>).containsKey(uid))

        // Send: stored under the room, room's last message updated, shown live.
        room.findViewById<EditText>(R.id.inputMessage).setText("Eu!")
        room.findViewById<android.view.View>(R.id.btnSendMessage).performClick()
        StartSupport.run(1500)
        // single needs exactly one message besides m1, holding this user's uid as sender and the
        // typed text.
        val mine = StartSupport.await(messages.get()).documents.single { it.id != "m1" }.get("data") as Map<*, *>
        assertEquals(listOf(uid, "Eu!"), listOf(mine["senderUid"], mine["text"]))
        // A send also writes its text as the room's data.lastMessage.
        assertEquals("Eu!", (StartSupport.await(db.document("chat_rooms/r1").get()).get("data") as Map<*, *>)["lastMessage"])
        assertTrue(StartSupport.texts(room.window.decorView).contains("Eu!"))
    }

    private fun open(): ChatRoomActivity {
        // The extras use the activity's own key constants, set to r1 and "Geral".
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity::class.java)
            .putExtra(ChatRoomActivity.EXTRA_ROOM_ID, "r1").putExtra(ChatRoomActivity.EXTRA_ROOM_TITLE, "Geral")
        // Waits 1500 after setup so the caller reads a screen that already shows the room and its
        // messages.
        return Robolectric.buildActivity(ChatRoomActivity::class.java, intent).setup().get().also { StartSupport.run(1500) }
    }

    @Test
    fun orderPhotoEmptySendAndOtherSideReceipts() {
        // An android.resource Uri of a bundled drawable becomes the room's photoUrl, so the header
        // image comes from the app's own resources.
        val photo = "android.resource://${RuntimeEnvironment.getApplication().packageName}/${R.drawable.ic_image_placeholder}"
        StartSupport.await(db.document("chat_rooms/r1").update("data.photoUrl", photo))
        // m9 has a createdAt 60 seconds before m1, so it must be listed first even though it was
        // written later.
        StartSupport.await(messages.document("m9").set(mapOf("data" to mapOf(
            "senderUid" to "caio", "text" to "Bom dia", "createdAt" to Timestamp(Timestamp.now().seconds - 60, 0)))))
        val room = open()
        val shown = StartSupport.texts(room.window.decorView)
        // The index of "Bom dia" must fall in 0 until the index of "Alguém aí?", which needs both
        // to be present and m9 to come first.
        assertTrue(shown.toString(), shown.indexOf("Bom dia") in 0 until shown.indexOf("Alguém aí?"))
        // A BitmapDrawable in the header shows that the photoUrl was loaded and applied.
        assertTrue(room.findViewById<ImageView>(R.id.chatRoomPhoto).drawable is BitmapDrawable)

        // A blank message is not sent.
        room.findViewById<EditText>(R.id.inputMessage).setText("   ")
        room.findViewById<View>(R.id.btnSendMessage).performClick()
        StartSupport.run(1000)
        // Still only m1 and m9: input made only of spaces is not stored.
        assertEquals(2, StartSupport.await(messages.get()).size())

        // My message: one grey check, then grey double when delivered, blue double when read.
        room.findViewById<EditText>(R.id.inputMessage).setText("Eu!")
        room.findViewById<View>(R.id.btnSendMessage).performClick()
        StartSupport.run(1500)
        // The input field is cleared after a send that went through.
        assertEquals("", room.findViewById<EditText>(R.id.inputMessage).text.toString())
        val mine = StartSupport.await(messages.get()).documents.single { it.id !in setOf("m9", "m1") }.reference
        // Waits, then reads the first statusView in the message list's view tree, depth-first, and
        // compares its text and colour.
        fun check(text: String, color: Long) {
            StartSupport.run(1000)
            val view = room.findViewById<RecyclerView>(R.id.recyclerMessages).findViewById<TextView>(R.id.statusView)
            // color is a Long because 0xFF9E9E9E is outside Int range as a literal; toInt keeps
            // the same bits, so it equals currentTextColor.
            assertEquals(listOf(text, color.toInt()), listOf(view.text.toString(), view.currentTextColor))
        }
        check("✓", 0xFF9E9E9E)
        // arrayUnion adds caio to deliveredTo, which turns one tick into two of the same colour.
        StartSupport.await(mine.update("data.deliveredTo", FieldValue.arrayUnion("caio")))
        check("✓✓", 0xFF9E9E9E)
        // A readBy entry for caio keeps the double tick and changes its colour.
        StartSupport.await(mine.update("data.readBy.caio", Timestamp.now()))
        check("✓✓", 0xFF1E88E5)
    }
}
