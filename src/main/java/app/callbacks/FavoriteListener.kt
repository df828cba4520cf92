package app.callbacks

/** Called with the channel whose favourite star was tapped in the channel grid. */
typealias FavoriteListener = (Any?) -> Unit
