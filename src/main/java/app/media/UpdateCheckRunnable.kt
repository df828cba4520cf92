package app.media

/** Main-thread step after the remote flag could not be read: proceeds with the flag off. */
class UpdateCheckRunnable(val proceed: TokenManager2, val kind: Int) : Runnable {
    override fun run() {
        proceed.invoke(false)
    }
}
