package app.common

/** kotlin.Pair under the name the upload task uses. */
typealias Pair<A, B> = kotlin.Pair<A, B>
