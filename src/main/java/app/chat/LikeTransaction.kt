/*
 * Toggles the current user's like on a post document inside a Firestore transaction. It returns
 * true when a like was added and false when one was removed. It reads data.likedBy, then updates
 * data.likedBy and data.likesCount in the same commit.
 */
package app.chat

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Transaction

class LikeTransaction : Transaction.Function<Boolean?> {
  val reference: DocumentReference
  val user: FirebaseUser
  val mode: Int

  constructor(reference: DocumentReference, user: FirebaseUser, mode: Int) {
    this.reference = reference
    this.user = user
    this.mode = mode
  }

  override
  fun apply(transaction: Transaction): Boolean {
    val snapshot = transaction.get(reference)
    val root =
      snapshot.data ?: emptyMap<String, Any?>()

    val payload =
      root["data"] as? Map<*, *> ?: emptyMap<String, Any?>()

    // A missing or non-list likedBy counts as empty, and non-string entries are ignored.
    val likedBy =
      payload["likedBy"].let { raw ->
        if (raw !is List<*>) {
          LinkedHashSet<String>()
        } else {
          buildSet {
            for (item in raw) {
              if (item is String) {
                add(item)
              }
            }
          }
        }
      }

    val currentUid = user.uid

    if (likedBy.contains(currentUid)) {
      // The count is adjusted rather than recomputed from the list. For example, likedBy [a, b]
      // with likesCount 5 becomes [b] and 4 when a unlikes.
      transaction.update(
        reference,
        mapOf(
          "data.likedBy" to FieldValue.arrayRemove(currentUid),
          "data.likesCount" to FieldValue.increment(-1L),
        ),
      )
      return false
    }

    transaction.update(
      reference,
      mapOf(
        "data.likedBy" to FieldValue.arrayUnion(currentUid),
        "data.likesCount" to FieldValue.increment(1L),
      ),
    )
    return true
  }
}
