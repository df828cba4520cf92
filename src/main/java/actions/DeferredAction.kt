package actions

/** A step handed to a dispatcher to run later, once, on the main thread (e.g. closing a loading dialog). */
fun interface DeferredAction {
    fun execute()
}
