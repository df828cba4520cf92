package app.base

/** A step with no argument and no result. */
typealias Action = () -> Any?

/** A one-argument callback (task result, error, loaded value). */
typealias ResultCallback = (Any?) -> Any

/** A two-argument callback (e.g. a page of results and its paging cursor). */
typealias BinaryCallback = (Any?, Any?) -> Any
