// Stand-in for AndroidX WorkManager workDataOf: Data from key/value pairs.
@file:JvmName("DataKt")

package androidx.work

fun workDataOf(vararg pairs: Pair<String, Any?>): Data {
    val builder = Data.Builder()
    for (pair in pairs) builder.put(pair.first, pair.second)
    return builder.build()
}
