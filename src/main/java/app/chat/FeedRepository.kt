package app.chat

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.callbacks2.DispatchTask
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.io.ByteArrayOutputStream

/**
 * Feed posts: the "posts" collection (fields under "data"), post creation and the image upload
 * through the feed upload function (DispatchTask kind 2).
 */
class FeedRepository(val firestore: FirebaseFirestore, val auth: FirebaseAuth) {
    val posts: CollectionReference = firestore.collection("posts")
    val collection get() = posts

    /**
     * Adds a post by uid. The four mention fields link the post to a title or channel; callback
     * gets (true, null) once stored, or (false, message).
     */
    fun createPost(
        uid: String,
        authorName: String?,
        caption: String?,
        imageUrl: String?,
        mentionType: String?,
        mentionId: String?,
        mentionTitle: String?,
        mentionPosterUrl: String?,
        mediaType: String?,
        videoUrl: String?,
        callback: (Boolean, String?) -> Any?
    ) {
        val data = hashMapOf<String, Any?>(
            "authorId" to uid,
            "authorName" to (authorName ?: ""),
            "caption" to (caption ?: ""),
            "imageUrl" to imageUrl,
            "mediaType" to mediaType,
            "videoUrl" to videoUrl,
            "mentionType" to mentionType,
            "mentionId" to mentionId,
            "mentionTitle" to mentionTitle,
            "mentionPosterUrl" to mentionPosterUrl,
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp(),
            "likesCount" to 0L,
            "commentsCount" to 0L,
            "likedBy" to emptyList<String>(),
            "edited" to false
        )
        posts.add(mapOf("data" to data))
            .addOnSuccessListener { callback(true, null) }
            .addOnFailureListener { e -> callback(false, e.message ?: "Falha ao publicar") }
    }

    /** Uploads the image at uri for uid on a worker thread; callback gets (url, null) or (null, error). */
    fun uploadImage(uid: String, uri: Uri, callback: (String?, String?) -> Any?) {
        val context = runCatching {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
        }.getOrNull()
        if (context == null) {
            callback(null, "Contexto indisponível")
            return
        }
        Thread(DispatchTask(uri, this, context, callback, context.contentResolver, uid, 2)).start()
    }

    /**
     * Makes sure users/{uid} carries a display name before the user posts or comments, then hands
     * callback the name to show as author (the stored data.name, else displayName, which is then
     * saved). A failed read still calls back with displayName.
     */
    fun ensureUserProfile(uid: String, displayName: String, callback: (String) -> Any?) {
        val doc = firestore.collection("users").document(uid)
        doc.get()
            .addOnSuccessListener { snap ->
                val stored = (snap.get("data") as? Map<*, *>)?.get("name") as? String
                if (stored.isNullOrBlank()) {
                    doc.set(mapOf("data" to mapOf("name" to displayName)), com.google.firebase.firestore.SetOptions.merge())
                    callback(displayName)
                } else {
                    callback(stored)
                }
            }
            .addOnFailureListener { callback(displayName) }
    }

    companion object {
        private const val MAX_BYTES = 1_500_000
        private const val MAX_SIDE = 1600

        fun readUriBytes(context: Context, uri: Uri): ByteArray =
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw IllegalStateException("Não foi possível abrir $uri")

        fun resolveMimeType(resolver: ContentResolver, uri: Uri): String? = resolver.getType(uri)

        /**
         * Still images over 1.5 MB or 1600 px are scaled down and re-encoded as JPEG; GIFs and
         * anything that does not decode are returned unchanged.
         */
        fun shrinkImage(mime: String, bytes: ByteArray): Pair<ByteArray, String> {
            if (mime == "image/gif") return bytes to mime
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            val side = maxOf(bounds.outWidth, bounds.outHeight)
            if (side <= 0 || (bytes.size <= MAX_BYTES && side <= MAX_SIDE)) return bytes to mime
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return bytes to mime
            val scale = minOf(1f, MAX_SIDE.toFloat() / side)
            val scaled = if (scale < 1f) {
                Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
            } else {
                bitmap
            }
            val out = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
            return out.toByteArray() to "image/jpeg"
        }
    }
}
