package app.chat

import com.google.firebase.firestore.Query

/** Especificação de ordenação para queries Firestore. */
data class Sort(val field: String, val direction: Query.Direction)
