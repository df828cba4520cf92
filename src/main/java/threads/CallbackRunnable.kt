package threads

/**
 * Runs a genre handler off the main thread (ChatCallback kind 12). The handler merges the movie
 * genres it holds with the TV genres it is given; none are fetched here, so it lists the movie
 * genres.
 */
class CallbackRunnable(val handler: (Any?) -> Unit, val kind: Int) : Runnable {
    override fun run() {
        handler(emptyMap<Any?, String>())
    }
}
