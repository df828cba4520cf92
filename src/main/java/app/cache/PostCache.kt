package app.cache

import android.content.Context
import com.valnoria.iptvmax.model.Post

/**
 * In-memory feed posts of the current process, and the profile header cache ("profile_cache"
 * preferences) that ProfileActivity shows before Firestore answers.
 */
object PostCache {
    @Volatile
    var cachedPosts: List<Post>? = null

    fun saveProfile(context: Context, name: String, email: String, premium: Boolean) {
        context.getSharedPreferences("profile_cache", Context.MODE_PRIVATE).edit()
            .putString("name", name)
            .putString("email", email)
            .putBoolean("premium", premium)
            .apply()
    }
}
