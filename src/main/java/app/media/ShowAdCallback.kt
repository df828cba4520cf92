package app.media

/**
 * Runs the wrapped action when an ad flow or a token request ends: kind 1 is the token error
 * path, 2 the rewarded ad closing, 4 the tokens being stored. Every kind runs the action once, as
 * a callback or posted as a Runnable to the main thread.
 */
class ShowAdCallback(
    private val kind: Int,
    private val action: () -> Any?
) : () -> Unit, Runnable {
    override fun invoke() {
        action()
    }

    override fun run() {
        invoke()
    }
}
