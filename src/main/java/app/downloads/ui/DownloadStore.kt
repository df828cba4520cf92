/*
 * Stores download entries in the "downloads_store" preferences as Gson JSON and mirrors them in
 * one process-wide in-memory list. Every read and write passes through items(), which loads the
 * list on first use and then returns the cached copy. Writers change that list in place, stamp
 * updatedAt and call persist(), which rewrites the whole JSON with apply(). Every path to the list
 * runs inside a @Synchronized method of this object, so edits from workers and screens do not
 * interleave. refresh() drops the cache so that the next call re-reads the preferences.
 */
package app.downloads.ui

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Local download registry, kept as a JSON list in the "downloads_store" preferences. Entries are
 * keyed by id; the list is cached in memory and re-read by refresh().
 */
object DownloadStore {
    private const val PREFS = "downloads_store"
    private const val KEY = "items"
    private val gson = Gson()
    private var cache: MutableList<DownloadItem>? = null

    @Synchronized
    private fun items(context: Context): MutableList<DownloadItem> {
        // Returns the shared list itself; load() hands out copies.
        cache?.let { return it }
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        val list: MutableList<DownloadItem> = try {
            // With no stored value, or JSON that fails to parse, the list starts empty. That empty
            // list is cached, and the next persist() overwrites the stored text.
            if (json == null) mutableListOf()
            else gson.fromJson<MutableList<DownloadItem>>(json, object : TypeToken<MutableList<DownloadItem>>() {}.type)
                ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
        cache = list
        return list
    }

    @Synchronized
    private fun persist(context: Context, list: MutableList<DownloadItem>) {
        cache = list
        // apply() writes asynchronously, but the in-memory cache already holds the new list, so
        // reads in this process see it at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, gson.toJson(list)).apply()
    }

    @Synchronized
    private fun change(context: Context, id: String, block: (DownloadItem) -> DownloadItem) {
        val list = items(context)
        val index = list.indexOfFirst { it.id == id }
        // An unknown id changes nothing and writes nothing.
        if (index < 0) return
        // updatedAt is stamped after block runs, so block cannot choose its own value.
        list[index] = block(list[index]).copy(updatedAt = System.currentTimeMillis())
        persist(context, list)
    }

    fun init(context: Context) {
        items(context)
    }

    @Synchronized
    fun refresh(context: Context) {
        cache = null
        items(context)
    }

    @Synchronized
    fun load(context: Context): List<DownloadItem> = items(context).toList()

    fun getAll(context: Context): List<DownloadItem> = load(context)

    fun getDownloads(context: Context): List<DownloadItem> = load(context)

    fun getItems(context: Context): List<DownloadItem> = load(context)

    /** Adds the item, or replaces the entry with the same id. */
    @Synchronized
    fun save(context: Context, item: DownloadItem) {
        val list = items(context)
        val index = list.indexOfFirst { it.id == item.id }
        val stamped = item.copy(updatedAt = System.currentTimeMillis())
        // A new id is appended at the end; an existing id keeps its position. Saving id "a" twice
        // leaves one entry, holding the second item.
        if (index >= 0) list[index] = stamped else list.add(stamped)
        persist(context, list)
    }

    fun upsert(context: Context, item: DownloadItem) = save(context, item)

    fun update(context: Context, item: DownloadItem) = save(context, item)

    /** Negative progress or byte counts keep the stored values. */
    fun update(
        context: Context,
        id: String,
        status: String,
        progress: Int = -1,
        currentBytes: Long = -1L,
        totalBytes: Long = -1L
    ) = change(context, id) {
        // update(ctx, "a", "running", progress = 40) changes the status and the progress and keeps
        // both byte counts, since they default to -1.
        it.copy(
            status = status,
            progress = if (progress >= 0) progress else it.progress,
            downloadedBytes = if (currentBytes >= 0) currentBytes else it.downloadedBytes,
            totalBytes = if (totalBytes >= 0) totalBytes else it.totalBytes
        )
    }

    fun updateStatus(
        context: Context,
        id: String,
        status: String,
        progress: Int = -1,
        downloaded: Long = -1L,
        total: Long = -1L,
        localUri: String? = null
    ) = change(context, id) {
        // A null localUri keeps the stored one, so this method cannot clear it.
        it.copy(
            status = status,
            progress = if (progress >= 0) progress else it.progress,
            downloadedBytes = if (downloaded >= 0) downloaded else it.downloadedBytes,
            totalBytes = if (total >= 0) total else it.totalBytes,
            localUri = localUri ?: it.localUri
        )
    }

    fun saveProgress(context: Context, id: String, status: String, percent: Int, downloaded: Long, total: Long) =
        update(context, id, status, percent, downloaded, total)

    @Synchronized
    fun delete(context: Context, id: String) {
        val list = items(context)
        // The preferences are rewritten only when an entry with this id was actually removed.
        if (list.removeAll { it.id == id }) persist(context, list)
    }

    fun remove(context: Context, id: String) = delete(context, id)
}
