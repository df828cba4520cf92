package app.managers

import android.content.Context

/**
 * The ads mode kept in the "cineplay_prefs" preferences under "ads_mode"; mode 2 is set when the
 * premium status could not be read, so the screen falls back to showing ads.
 */
class AdSettings private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE)

    fun setMode(mode: Int) {
        prefs.edit().putInt("ads_mode", mode).apply()
    }

    companion object {
        fun getInstance(context: Context): AdSettings = AdSettings(context)
    }
}
