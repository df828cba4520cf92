package app.common

/** Untyped extra slot of DispatchTask (a media upload handler, an item, a request, ...). */
typealias ApiHolder = Any
