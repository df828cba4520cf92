package app.callbacks2

/** The feed's post-action result callback (FeedResultCallback mode 0). */
typealias ActionCallback = FeedResultCallback
