package app.callbacks1

/** One-argument result callback (a Kotlin function type). */
typealias ResultCallback = (Any?) -> Any?
