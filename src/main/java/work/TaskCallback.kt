package work

import android.content.Context
import android.net.Uri
import android.util.Log
import app.chat.ChatRepository
import app.ui2.LogoLabelViewHolder
import com.bumptech.glide.Glide
import java.io.File

/**
 * Result of a background step. Kind 3: a chat room photo was saved, reports success. Kind 10: a
 * poster was downloaded to a file, shown in the holder's logo.
 */
class TaskCallback : (Any?) -> Any? {
    val kind: Int
    val first: Any?
    val second: Any?

    constructor(kind: Int, repository: ChatRepository, onResult: (Any?) -> Any?) {
        this.kind = kind
        this.first = repository
        this.second = onResult
    }

    constructor(kind: Int, context: Context, holder: LogoLabelViewHolder) {
        this.kind = kind
        this.first = context
        this.second = holder
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?): Any? {
        if (kind == 3) {
            Log.d((first as ChatRepository).logTag, "setRoomPhoto: photoUrl updated")
            (second as (Any?) -> Any?).invoke(true)
        } else {
            val file = result as File
            Glide.with(first as Context).load(Uri.fromFile(file)).into((second as LogoLabelViewHolder).logoView)
        }
        return Unit
    }
}
