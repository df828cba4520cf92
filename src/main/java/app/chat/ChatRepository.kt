/*
 * Writes chat data to Firestore under the chat_rooms collection and room photos to Firebase
 * Storage, reporting each outcome through a Boolean callback. Stored documents wrap their fields
 * in a data map, so updates address them with data.-prefixed paths. Failures go to listener
 * objects, and RoomFailureListener logs them with this class's logTag.
 */
package app.chat

import android.content.Context
import android.net.Uri
import android.util.Log
import app.callbacks2.FailureForwarder
import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage

class ChatRepository {

    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    val rooms: CollectionReference = firestore.collection("chat_rooms")
    val logTag = "ChatRepositoryLog"
    /**
     * tag, db, roomsRef and collection are getters that return logTag, firestore and rooms again,
     * not new objects.
     */
    val tag get() = logTag
    val db get() = firestore
    val roomsRef get() = rooms
    val collection get() = rooms

    /** Mensaje nuevo */
    fun sendMessage(
        roomId: String,
        senderUid: String,
        senderName: String?,
        text: String,
        callback: (Boolean) -> Unit
    ) {
        Log.d(logTag, "sendMessage: roomId=$roomId sender=$senderUid text='\$text'")

        val messageData = hashMapOf(
            "senderUid" to senderUid,
            "senderName" to senderName,
            "text" to text,
            "createdAt" to Timestamp.now(),
            "deliveredTo" to emptyList<String>(),
            "readBy" to HashMap<String, Any?>()
        )

        // The message fields are nested under data, matching the data.-prefixed paths that the
        // room updates and the transactions use.
        val payload = hashMapOf("data" to messageData)

        val roomDoc = rooms.document(roomId)

        roomDoc.collection("messages")
            .add(payload)
            .addOnSuccessListener {
                // After the message is added, the room's summary fields are updated;
                // callback(true) runs right after this update is issued without waiting for it, so
                // its outcome never reaches the caller.
                roomDoc.update(
                    mapOf(
                        "data.lastMessage" to text,
                        "data.lastMessageAt" to FieldValue.serverTimestamp()
                    )
                )
                callback(true)
            }
            .addOnFailureListener(RoomFailureListener(this, callback, 1))
    }

    fun setRoomPhoto(context: Context, roomId: String, imageUri: Uri, callback: (Boolean) -> Unit) {
        Log.d(logTag, "setRoomPhoto: roomId=\$roomId uri=\$imageUri")

        val storageRef = FirebaseStorage.getInstance()
            .reference
            .child("chat_rooms/$roomId/photo.jpg")

        // Upload, then fetch the download URL, then store it in data.photoUrl; a failure at any
        // stage ends with callback(false), and the fixed photo.jpg path means a new upload
        // replaces the room's previous file.
        storageRef.putFile(imageUri)
            .addOnSuccessListener {
                storageRef.downloadUrl
                    .addOnSuccessListener { uri ->
                        val downloadUrl = uri.toString()
                        val roomDoc = rooms.document(roomId)

                        roomDoc.update("data.photoUrl", downloadUrl)
                            .addOnSuccessListener {
                                callback(true)
                            }
                            .addOnFailureListener(RoomFailureListener(this, callback, 0))
                    }
                    .addOnFailureListener { callback(false) }
            }
            .addOnFailureListener(FailureForwarder(callback, 2))
    }
}
