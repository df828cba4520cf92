package tasks

import app.receiver.DispatchRunnable
import app.tasks2.ActivityTask
import com.valnoria.iptvmax.PlayerExoActivity
import java.io.File

/**
 * Main-thread step after a subtitle download (kind 16): ActivityTask 16, the same arguments in
 * the same order, attaches the SRT while the player is still on the video it was fetched for
 * (language carries that URL) and reapplies the saved sync offset; then, as after every reload
 * (loadSubtitles), the Portuguese text track is turned on.
 */
class SubtitlePicker(
    val language: String?,
    val kind: Int,
    val activity: PlayerExoActivity,
    val file: File
) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        ActivityTask(language, kind, activity, file).run()
        activity.player?.let { DispatchRunnable(24, it, activity).run() }
    }
}
