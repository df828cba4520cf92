package app.feed

/**
 * Result of a feed image upload: (url, error). Both the new post's ImageUploadHandler and a post
 * edit's ContentUpdateFunction arrive here, so it is the function type they share.
 */
typealias ImageUploadCallback = (String?, String?) -> Any?
