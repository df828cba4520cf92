package app.callbacks2

import java.util.concurrent.ConcurrentHashMap

/** User names already read from users/{uid}, keyed by uid, so a name is fetched once per run. */
object UserCache {
    val nameCache: MutableMap<String, String> = ConcurrentHashMap()
}
