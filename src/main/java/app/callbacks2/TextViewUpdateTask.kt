package app.callbacks2

/** Fills the home featured card's texts (NotificationSender modes 0 and 1). */
typealias TextViewUpdateTask = NotificationSender
