package callbacks

/** Callback run once a chat room and its photo are deleted: a ChatCallback. */
typealias RoomDeleteCallback = ChatCallback
