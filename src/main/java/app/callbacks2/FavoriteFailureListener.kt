package app.callbacks2

import android.widget.ImageView
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseUser
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.R

// mode 0: loading the favourite state failed, 1: removing a favourite failed, otherwise adding one failed
class FavoriteFailureListener(
    activity: DetalhesSeriesActivity,
    val target: Any?,
    val itemId: Int,
    val extra: Any?,
    val mode: Int
) : OnFailureListener {
    /**
     * The types of target and extra depend on mode, and a mismatch throws ClassCastException. Mode
     * 0 needs a FirebaseUser and an ImageView; the other modes need a String uid and a
     * FavoriteActionCallback.
     */
    override fun onFailure(e: Exception) {
        val defaultValue = DetalhesSeriesActivity.DEFAULT_VALUE
        when (mode) {
            0 -> {
                // When the favourite state can't be read, the icon is set to favorite_24 so it
                // does not stay in an unknown state.
                DetalhesSeriesActivity.logDebugData(mapOf(Pair("context", "DetalhesSeriesActivity.onCreate.atualizarFavorito"), Pair("action", "load_user_favorites_state"), Pair("uid", (target as FirebaseUser).uid), Pair("tmdbId", itemId), Pair("timestamp", System.currentTimeMillis()), Pair("errorMessage", e.message ?: "unknown"), Pair("errorType", e.javaClass.name)))
                (extra as ImageView).setImageResource(R.drawable.favorite_24)
            }
            1 -> {
                // Both write failures report false, so the caller can treat the change as not
                // applied.
                DetalhesSeriesActivity.logDebugData(mapOf(Pair("context", "DetalhesSeriesActivity.removeFavoriteSeries"), Pair("action", "remove_favorite_series"), Pair("uid", target as String), Pair("seriesId", itemId), Pair("timestamp", System.currentTimeMillis()), Pair("errorMessage", e.message ?: "unknown"), Pair("errorType", e.javaClass.name)))
                (extra as FavoriteActionCallback).invoke(false)
            }
            else -> {
                DetalhesSeriesActivity.logDebugData(mapOf(Pair("context", "DetalhesSeriesActivity.addFavoriteSeries"), Pair("action", "add_favorite_series"), Pair("uid", target as String), Pair("seriesId", itemId), Pair("timestamp", System.currentTimeMillis()), Pair("errorMessage", e.message ?: "unknown"), Pair("errorType", e.javaClass.name)))
                (extra as FavoriteActionCallback).invoke(false)
            }
        }
    }
}
