package app.callbacks2

/** Main-thread step that hands the fetched secrets (playflix secret, channel token) to the callback. */
class SecretsResultTask(val callback: Any?, val secret: String, val channelToken: String) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        (callback as (String, String) -> Any?).invoke(secret, channelToken)
    }
}
