package app.callbacks2

/** Admin ID token received: sends the push notification (CommentPostCallback kind 0). */
typealias IdTokenCallback = CommentPostCallback
