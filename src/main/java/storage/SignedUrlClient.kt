package storage

/** The signed-URL service of the app (TokenManager) under the name the download flow uses. */
typealias SignedUrlClient = app.media.TokenManager
