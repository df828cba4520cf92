package app.media

/** Main-thread step of the App Check failure path: runs the token error callback. */
class ShowAdAction(val callback: ShowAdCallback, val kind: Int) : Runnable {
    override fun run() {
        callback.invoke()
    }
}
