/*
 * Receives the result of an image upload as (URL, error message). It either reports the error to
 * the callback or creates an image post from the URL and the stored post fields, and createPost
 * reports to that same callback.
 */
package app.chat

import com.google.firebase.auth.FirebaseUser

class ImageUploadHandler : (String?, String?) -> Unit {
  val callback: FeedUpdateCallback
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
    this.repository = repository
    this.user = user
    this.authorName = authorName
    this.tags = tags
    this.location = location
    this.category = category
    this.subtitle = subtitle
    this.caption = caption
  }

  override
  fun invoke(imageUrl: String?, errorMessage: String?) {
    // An error wins even if a URL also arrived. A null URL with no error still creates a post,
    // with a null image URL.
    if (errorMessage != null) {
      callback.invoke(false, errorMessage)
    } else {
      val userId = user.uid
      repository.createPost(
        userId,
        authorName,
        tags,
        imageUrl,
        location,
        category,
        subtitle,
        caption,
        "image",
        null,
        callback,
      )
    }
  }
}
