package app.feed

/** Result of a feed image upload: (url, error). */
typealias ImageUploadCallback = app.chat.ImageUploadHandler
