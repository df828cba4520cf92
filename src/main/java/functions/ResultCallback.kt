package functions

/** One-argument result callback (a Kotlin function type). */
typealias ResultCallback = (Any?) -> Any?
