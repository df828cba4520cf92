/*
 * Converts each rooms query snapshot into ChatRoom objects and hands the whole list to the
 * callback, reading fields from each document's data map.
 */
package app.chat

import android.util.Log
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

class RoomsListener(
    private val repository: ChatRepository,
    private val callback: (List<ChatRoom>) -> Unit
) : EventListener<QuerySnapshot> {

    /**
     * On error the snapshot is null and the callback is skipped, so the rooms shown stay.
     */
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        if (error != null) return
        // A null snapshot without an error yields an empty list, which is still delivered to the
        // callback.
        val list = value?.documents?.map { doc ->
            val data = doc.get("data") as? Map<*, *> ?: emptyMap<String, Any?>()
            // A missing or non-string title or createdBy becomes an empty string.
            val title = (data["title"] as? String).orEmpty()
            val createdBy = (data["createdBy"] as? String).orEmpty()

            // Timestamp values become epoch milliseconds, a plain Long is taken as is, and a room
            // with no usable createdAt gets the current time, so the value can differ between
            // snapshots.
            val createdAt = doc.getTimestamp("data.createdAt")?.toDate()?.time
                ?: (data["createdAt"] as? com.google.firebase.Timestamp)?.toDate()?.time
                ?: (data["createdAt"] as? Long)
                ?: System.currentTimeMillis()

            val lastMessage = data["lastMessage"] as? String
            // There is no fallback here: lastMessageAt stays null when absent, including a server
            // timestamp that is still pending in a local snapshot.
            val lastMessageAt = doc.getTimestamp("data.lastMessageAt")?.toDate()?.time
                ?: (data["lastMessageAt"] as? com.google.firebase.Timestamp)?.toDate()?.time
                ?: (data["lastMessageAt"] as? Long)

            val photoUrl = data["photoUrl"] as? String

            Log.v(repository.logTag, "listenRooms: doc=\${doc.id} title=$title lastAt=$lastMessageAt")

            ChatRoom(
                id = doc.id,
                title = title,
                createdBy = createdBy,
                createdAt = createdAt,
                photoUrl = photoUrl,
                lastMessage = lastMessage,
                lastMessageAt = lastMessageAt
            )
        } ?: emptyList()

        Log.d(repository.logTag, "listenRooms: size=\${list.size}")
        callback(list)
    }
}
