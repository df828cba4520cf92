package tasks

import android.util.Log
import com.valnoria.iptvmax.PlayerExoActivity
import java.io.File

/**
 * Main-thread step after a subtitle download (kind 16): keeps the SRT as the player's subtitle
 * file and reloads the current item with it.
 */
class SubtitlePicker(
    val language: String?,
    val kind: Int,
    val activity: PlayerExoActivity,
    val file: File
) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        activity.subtitleFile = file
        activity.loadSubtitles(file)
        Log.d(activity.logTag, "[subs] SRT anexada: ${file.name}")
    }
}
