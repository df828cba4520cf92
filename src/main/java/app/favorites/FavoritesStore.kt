package app.favorites

import android.content.Context

/**
 * Favourite channel ids, in the order they were added, kept comma-separated in the
 * "cineplay_favorites" preferences under "favorite_channel_ids_ordered".
 */
object FavoritesStore {
    private const val PREFS = "cineplay_favorites"
    private const val KEY = "favorite_channel_ids_ordered"

    fun favoriteIds(context: Context): List<String> {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        return raw?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
    }

    fun getFavorites(context: Context): List<String> = favoriteIds(context)

    /** Adds the id at the end, or removes it; returns true when it was added. */
    fun toggle(context: Context, id: String): Boolean {
        val list = favoriteIds(context).toMutableList()
        val added = !list.remove(id)
        if (added) list.add(id)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY, list.joinToString(",")).apply()
        return added
    }
}
