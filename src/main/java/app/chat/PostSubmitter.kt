/*
 * Runs once the author name is known and picks how to create the post. GIF and video media are
 * uploaded on a new thread through DispatchTask and finished by MediaUploadHandler. Other media go
 * through uploadImage and ImageUploadHandler. A post without media is created directly. Each
 * handler reports (success, error message) to the same callback.
 */
package app.chat

import android.net.Uri
import com.google.firebase.auth.FirebaseUser
import app.callbacks2.DispatchTask

/** The post result callback, (success, error message): a FeedUpdateCallback or a screen lambda. */
typealias FeedUpdateCallback = (Boolean, String?) -> Any?

class PostSubmitter : (String) -> Unit {
  val mediaType: String?
  val mediaUri: Uri?
  val repository: FeedRepository
  val user: FirebaseUser
  val caption: String?
  val tags: String?
  val location: String?
  val category: String?
  val subtitle: String?
  val callback: FeedUpdateCallback

  constructor(
    mediaType: String?,
    mediaUri: Uri?,
    repository: FeedRepository,
    user: FirebaseUser,
    caption: String?,
    tags: String?,
    location: String?,
    category: String?,
    subtitle: String?,
    callback: FeedUpdateCallback,
  ) {
    this.mediaType = mediaType
    this.mediaUri = mediaUri
    this.repository = repository
    this.user = user
    this.caption = caption
    this.tags = tags
    this.location = location
    this.category = category
    this.subtitle = subtitle
    this.callback = callback
  }

  override fun invoke(authorName: String) {
    // Lowercasing lets "GIF" or "Video" match here and in MediaUploadHandler's comparison with
    // "video".
    val normalizedType = mediaType?.lowercase()
    val userId = user.uid

    if (mediaUri != null) {
      if (normalizedType == "gif" || normalizedType == "video") {
        val mediaHandler =
          MediaUploadHandler(
            callback,
            normalizedType,
            repository,
            user,
            authorName,
            tags,
            location,
            category,
            subtitle,
            caption,
          )

        // The application context is looked up reflectively through
        // ActivityThread.currentApplication. Any failure yields null, which is reported as an
        // error through the handler instead of throwing.
        val context =
          runCatching {
              Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null) as? android.content.Context
            }
            .getOrNull()

        if (context == null) {
          mediaHandler.invoke(null, null, "Contexto indisponível")
        } else {
          // The upload is started on a new thread, so invoke returns at once and the result
          // arrives later through mediaHandler.
          context.contentResolver.also { resolver ->
            Thread(
                DispatchTask(
                  repository,
                  context,
                  mediaUri,
                  mediaHandler,
                  resolver,
                  userId,
                  3,
                )
              )
              .start()
          }
        }
      } else {
        repository.uploadImage(
          userId,
          mediaUri,
          ImageUploadHandler(
            callback,
            repository,
            user,
            authorName,
            tags,
            location,
            category,
            subtitle,
            caption,
          ),
        )
      }
    } else {
      // A non-blank caption is posted as an image link
      val imageUrl = caption?.takeIf { it.isNotBlank() }
      repository.createPost(
        userId,
        authorName,
        tags,
        imageUrl,
        location,
        category,
        subtitle,
        caption,
        if (imageUrl != null) "image" else null,
        null,
        callback,
      )
    }
  }
}
