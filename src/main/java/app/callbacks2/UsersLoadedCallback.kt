package app.callbacks2

import app.chat.AdminUser

/** Receives one page of users for the admin users screen. */
typealias UsersLoadedCallback = (List<AdminUser>) -> Unit
