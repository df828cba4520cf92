package app.callbacks2

/** Generic task success forwarder. */
typealias TaskSuccessListener = app.chat.SuccessListener
