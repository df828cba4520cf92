package app.ui2

/** Result of a comment action: (ok, error message or null). */
typealias CommentCallback = (Boolean, String?) -> Unit
