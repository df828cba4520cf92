/*
 * Shows the list of chat rooms and keeps it live while the activity is visible. onCreate wires the
 * RecyclerView adapter with two ChatListCallback instances. It then reads the signed-in user's
 * document and passes the outcome to adminCallback, which holds the floating button. onStart
 * attaches a Firestore snapshot listener to the rooms collection, newest first, and onStop removes
 * it, so updates arrive only between those calls. The two GetContent launchers are registered
 * during construction, as the Activity Result API requires registration before the activity is
 * started.
 */
package com.valnoria.iptvmax

import androidx.activity.result.contract.ActivityResultContracts

import app.callbacks.CallbackDispatcher as f_2

import app.callbacks2.CallbackDispatcher
import app.callbacks2.ChatDialogClickListener
import app.callbacks2.ChatListCallback
import app.callbacks2.DispatchingFailureListener
import app.callbacks2.PickedUriCallback
import app.callbacks2.SuccessDispatcher

import app.downloads.ui.MediaListAdapter

import app.chat.ChatRepository
import app.chat.RoomsListener

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query

import androidx.appcompat.app.AppCompatActivity

class ChatListActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_INDEX = 0
    }
    lateinit var recycler: RecyclerView
    lateinit var chatAdapter: MediaListAdapter

    var listenerRegistration: ListenerRegistration? = null
    lateinit var emptyView: TextView
    var isLoading = false
    /**
     * Supplies roomsRef and the log tag used in onStart.
     */
    @JvmField val roomsStore = ChatRepository()
    @JvmField var currentUid: String? = null
    @JvmField var imageUri: Uri? = null

    /**
     * Both launchers use PickedUriCallback on this activity and differ only in the selector, 0
     * here and 1 for pickImageLauncher.
     */
    val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), PickedUriCallback(this, 0))

    @JvmField val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), PickedUriCallback(this, 1))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ma4)

        supportActionBar?.title = "Chats"

        recycler = findViewById(R.id.recycler_chats)
        recycler.layoutManager = LinearLayoutManager(this@ChatListActivity)
        chatAdapter = MediaListAdapter(
            ChatListCallback(this@ChatListActivity, 5),
            ChatListCallback(this@ChatListActivity, 6)
        )
        recycler.adapter = chatAdapter

        // Controle do botão flutante
        val fab = findViewById<FloatingActionButton>(R.id.imageButton)
        val adminCallback = CallbackDispatcher(4, this@ChatListActivity, fab)
        val user = FirebaseAuth.getInstance().currentUser
        val uid = user?.uid
        if (user == null || uid == null) {
            // With no signed-in user, no document is read and the callback gets false directly.
            adminCallback(false)
        } else {
            FirebaseFirestore.getInstance()
                .collection("users")
                .document(uid)
                .get()
                .addOnSuccessListener(SuccessDispatcher(f_2(adminCallback, 4),
                    17
                ))
                .addOnFailureListener(
                    DispatchingFailureListener(adminCallback, 0)
                )
        }

        fab.setOnClickListener(ChatDialogClickListener(this,
            1
        ))

        // Texto de vazio
        emptyView = findViewById(R.id.emptyView)
    }

    /**
     * A new snapshot listener is attached on every start and its registration is kept so onStop
     * can remove it. Rooms are ordered by data.lastMessageAt descending.
     */
    override fun onStart() {
        super.onStart()

        val onRooms = ChatListCallback(this, 0)
        val store = roomsStore
        Log.d(store.tag, "listenRooms: start orderBy data.lastMessageAt desc")
        listenerRegistration = store.roomsRef
            .orderBy("data.lastMessageAt", Query.Direction.DESCENDING)
            .addSnapshotListener(RoomsListener(store, onRooms))
    }

    // Para listener ao sair
    override fun onStop() {
        super.onStop()
        // Removing and clearing the registration stops updates while the activity is hidden and
        // avoids a second listener piling up on the next onStart.
        listenerRegistration?.remove()
        listenerRegistration = null
    }
}
