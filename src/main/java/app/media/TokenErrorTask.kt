package app.media

/** Main-thread step that reports a token fetch error code (2 HTTP, 3 missing field, 4 exception). */
class TokenErrorTask(val callback: Any?, val code: Int) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        android.util.Log.w("TokenManager", "fetchTokensFromFunction failed code=$code")
        (callback as () -> Any?).invoke()
    }
}
