package remote

import java.util.concurrent.atomic.AtomicBoolean

/** Keeps the update prompt to one dialog at a time. */
object UpdatePrompt {
    val isShowing = AtomicBoolean(false)
}
