package app.media

/** Main-thread step that hands the refreshed remote flag to the proceed step. */
class TokenUpdate(val listener: TokenManager2, val flag: Boolean, val kind: Int) : Runnable {
    override fun run() {
        listener.invoke(flag)
    }
}
