package app.callbacks2

import app.chat.ChatRepository
import app.chat.RoomFailureListener
import com.google.android.gms.tasks.OnFailureListener

/** A chat repository write failed: logged under the repository's tag and reported as false. */
class RepositoryFailureListener(val kind: Int, val repository: ChatRepository, val callback: (Boolean) -> Unit) :
    OnFailureListener by RoomFailureListener(repository, callback, kind)
