package app.notifications

import android.widget.Toast
import app.callbacks2.EpisodeInfo
import app.ui2.EpisodeAdapter
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.NotificationsActivity
import org.json.JSONObject

/**
 * UI-thread step after a background result, chosen by kind. Kind 1: a season's episode metadata
 * arrived on the series screen; it is cached and the season's list is shown again. Kind 2: the
 * admin push send answered; the form leaves the sending state and the outcome is shown.
 */
class NotificationResult(
    private val activity: Any,
    private val number: Int,
    private val list: List<*>,
    private val extra: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val screen = activity as DetalhesSeriesActivity
                @Suppress("UNCHECKED_CAST")
                screen.episodesBySeason[number] = list as List<EpisodeInfo>
                screen.showSeasonEpisodes(number, extra as EpisodeAdapter)
            }
            else -> {
                val screen = activity as NotificationsActivity
                val body = extra as String?
                screen.setSending(false)
                val message = if (number in 200..299) {
                    val json = try { JSONObject(body ?: "") } catch (e: Exception) { null }
                    val ok = json?.optInt("successCount", list.size) ?: list.size
                    val failed = json?.optInt("failureCount", 0) ?: 0
                    "Notificação enviada: $ok entregue(s), $failed falha(s) de ${list.size} token(s)"
                } else {
                    "Erro ao enviar (HTTP $number): ${body.orEmpty()}"
                }
                Toast.makeText(screen, message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
