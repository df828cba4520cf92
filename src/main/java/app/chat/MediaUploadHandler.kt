/*
 * Turns the result of a GIF or video upload into a feed post, or reports the failure to the
 * callback. A video's URL goes into the post's video slot with no image URL. Any other media type
 * is posted as a gif with the URL in the image slot.
 */
package app.chat

import com.google.firebase.auth.FirebaseUser

class MediaUploadHandler : (String?, String?, String?) -> Unit {
  val callback: FeedUpdateCallback
  val mediaType: String?
  val repository: FeedRepository
  val user: FirebaseUser
  val authorName: String
  val tags: String?
  val location: String?
  val category: String?
  val subtitle: String?
  val caption: String?

  constructor(
    callback: FeedUpdateCallback,
    mediaType: String?,
    repository: FeedRepository,
    user: FirebaseUser,
    authorName: String,
    tags: String?,
    location: String?,
    category: String?,
    subtitle: String?,
    caption: String?,
  ) {
    this.callback = callback
    this.mediaType = mediaType
    this.repository = repository
    this.user = user
    this.authorName = authorName
    this.tags = tags
    this.location = location
    this.category = category
    this.subtitle = subtitle
    this.caption = caption
  }

  override fun invoke(mediaUrl: String?, other: String?, errorMessage: String?) {
    val userId = user.uid

    // A null or blank URL counts as failure even without an error message, and then the fixed
    // fallback text is reported; the second argument is not read.
    if (errorMessage != null || mediaUrl == null || mediaUrl.isBlank()) {
      callback.invoke(false, errorMessage ?: "Falha no upload")
    } else if (mediaType == "video") {
      repository.createPost(
        userId,
        authorName,
        tags,
        null,
        location,
        category,
        subtitle,
        caption,
        "video",
        mediaUrl,
        callback,
      )
    } else {
      repository.createPost(
        userId,
        authorName,
        tags,
        mediaUrl,
        location,
        category,
        subtitle,
        caption,
        "gif",
        null,
        callback,
      )
    }
  }
}
