package repository

/** The feed's posts repository (app.chat.FeedRepository) under the name the comment callbacks use. */
typealias PostRepository = app.chat.FeedRepository
