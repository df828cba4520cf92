package app.callbacks2

/** Chat-room list result handler, under the name the room dialogs use. */
typealias ChannelCallback = ChatListCallback
