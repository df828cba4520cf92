package callbacks

/** Callback run once a chat room and its photo are deleted, with true or false (the chat list's ChatListCallback 4). */
typealias RoomDeleteCallback = (Any?) -> Any?
