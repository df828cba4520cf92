/*
 * Shows a live message list for the room id passed in the intent and sends new messages. onCreate
 * wires the views, loads the room photo once and builds a CommentAdapter whose long press goes to
 * ChatRoomCallback. onStart attaches a snapshot listener that maps each document through toMessage
 * and passes the full list to CallbackDispatcher kind 5; onStop removes it, so updates arrive only
 * while the screen is started. toMessage fills in missing sender names from a per-screen cache
 * plus a one-time users lookup that rewrites the adapter's items when it returns.
 */
package com.valnoria.iptvmax

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.CallbackDispatcher
import app.callbacks2.ChatClickListener
import app.callbacks2.ChatRoomCallback
import app.callbacks2.PhotoLoader
import app.chat.ChatMessage
import app.chat.ChatRepository
import app.ui2.CommentAdapter
import callbacks.ChatCallback
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One chat room: its messages live from chat_rooms/{roomId}/messages (oldest first), a send box,
 * delivered and read marks written for the other members' messages, and sender names.
 */
class ChatRoomActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAG = 0
        const val EXTRA_ROOM_ID = "roomId"
        const val EXTRA_ROOM_TITLE = "roomTitle"
    }

    val logTag = "ChatRoomActivityLog"
    val messageRepository = ChatRepository()
    lateinit var roomId: String
    lateinit var input: EditText
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: CommentAdapter

    // Message ids whose delivered / read mark has already been written by this screen.
    val pendingUserIds = HashSet<String>()
    val loadedUserIds = HashSet<String>()

    // uid -> display name of senders whose messages carry no name.
    val userNameCache = HashMap<String, String>()
    /**
     * Set in onStart and cleared in onStop. Keeping this handle is what lets onStop detach the
     * listener.
     */
    var listenerRegistration: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_room)
        val id = intent.getStringExtra(EXTRA_ROOM_ID)
        // A missing or blank room id closes the screen. The return leaves roomId and the lateinit
        // views unassigned.
        if (id.isNullOrBlank()) {
            finish()
            return
        }
        roomId = id

        findViewById<TextView>(R.id.chatRoomTitle).text = intent.getStringExtra(EXTRA_ROOM_TITLE) ?: "Chat"
        findViewById<ImageButton>(R.id.btnBackChat).setOnClickListener(ChatClickListener(this, 0))
        val photo = findViewById<ImageView>(R.id.chatRoomPhoto)
        // A single get, not a listener, so a photo change while the room is open is not picked up.
        messageRepository.rooms.document(roomId).get().addOnSuccessListener { PhotoLoader(this, photo, 0)(it) }

        input = findViewById(R.id.inputMessage)
        findViewById<ImageButton>(R.id.btnSendMessage).setOnClickListener(ChatClickListener(this, 1))

        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        adapter = CommentAdapter(uid) { msg -> ChatRoomCallback(this, 0).invoke(msg) }
        recyclerView = findViewById(R.id.recyclerMessages)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        // Guards the early-finish path of onCreate, where roomId was never assigned and reading it
        // would throw.
        if (!::roomId.isInitialized) return
        val currentUid = FirebaseAuth.getInstance().currentUser?.uid
        val onMessages = CallbackDispatcher(5, this, currentUid)
        listenerRegistration = messageRepository.rooms.document(roomId).collection("messages")
            .orderBy("data.createdAt", Query.Direction.ASCENDING)
            .addSnapshotListener { value, error ->
                if (error != null) return@addSnapshotListener
                // Every snapshot rebuilds the list from all documents, so the dispatcher always
                // gets the whole room in order, not a diff. A listener error is dropped and the
                // last list stays on screen.
                val messages = value?.documents?.map { toMessage(it) } ?: emptyList()
                onMessages(messages)
            }
    }

    override fun onStop() {
        super.onStop()
        listenerRegistration?.remove()
        listenerRegistration = null
    }

    /** Reads one message document (fields under "data"); an unknown sender name is looked up. */
    fun toMessage(doc: DocumentSnapshot): ChatMessage {
        val data = doc.get("data") as? Map<*, *> ?: emptyMap<String, Any?>()
        val senderUid = (data["senderUid"] as? String).orEmpty()
        // createdAt may be a Timestamp or a raw Long of milliseconds. Anything else gives 0, which
        // showMessageDetails would format as the epoch.
        val createdAt = (data["createdAt"] as? Timestamp)?.toDate()?.time ?: (data["createdAt"] as? Long) ?: 0L
        // readBy values become millisecond times. A value that is neither Timestamp nor Number
        // maps to null, but its uid key is kept, so it still counts as read.
        val readBy = (data["readBy"] as? Map<*, *>).orEmpty().entries.associate { (k, v) ->
            k.toString() to ((v as? Timestamp)?.toDate()?.time ?: (v as? Number)?.toLong())
        }
        var senderName = (data["senderName"] as? String)?.takeIf { it.isNotBlank() } ?: userNameCache[senderUid]
        // The uid is cached as its own name before the lookup. Later messages from the same sender
        // then hit the cache, so at most one users read starts per uid on this screen.
        if (senderName == null && senderUid.isNotEmpty()) {
            userNameCache[senderUid] = senderUid
            senderName = senderUid
            // When the name arrives, every adapter item from this sender is copied with it and the
            // whole list is redrawn.
            val onName: (Any?) -> Any? = { name ->
                adapter.items = adapter.items.map { if (it.senderUid == senderUid) it.copy(senderName = name as String) else it }
                adapter.notifyDataSetChanged()
            }
            FirebaseFirestore.getInstance().collection("users").document(senderUid).get()
                .addOnSuccessListener { ChatCallback(this, onName, senderUid, 1).invoke(it) }
        }
        return ChatMessage(
            id = doc.id,
            roomId = roomId,
            senderUid = senderUid,
            senderName = senderName,
            text = (data["text"] as? String).orEmpty(),
            createdAt = createdAt,
            deliveredTo = data["deliveredTo"] as? List<*> ?: emptyList<String>(),
            readBy = readBy
        )
    }

    /** Long press on a message: who sent it, when, and how many members received and read it. */
    fun showMessageDetails(msg: ChatMessage) {
        val time = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(msg.createdAt))
        // The sender is left out of both counts: deliveredTo [A, B, C] from sender A gives 2, and
        // readBy keys {A, B} give 1.
        val delivered = msg.deliveredTo.count { it != msg.senderUid }
        val read = msg.readBy.keys.count { it != msg.senderUid }
        AlertDialog.Builder(this)
            .setTitle("Detalhes da mensagem")
            .setMessage("De: ${msg.senderName ?: msg.senderUid}\nEnviada: $time\nEntregue a: $delivered\nLida por: $read")
            .setPositiveButton("OK", null)
            .show()
    }
}
