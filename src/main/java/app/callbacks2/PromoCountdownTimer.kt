/*
 * Drives the premium screen's promotion countdown. It ticks once per second and rewrites the text
 * as days plus hours, minutes and seconds. When it finishes, it shows an ended message and reloads
 * the premium configuration.
 */
package app.callbacks2

import android.os.CountDownTimer
import android.widget.TextView
import com.valnoria.iptvmax.PremiumActivity
import java.util.Locale

class PromoCountdownTimer(
    millisUntilFinished: Long,
    private val activity: PremiumActivity,
) : CountDownTimer(millisUntilFinished, 1000L) {
    override fun onFinish() {
        val countdownText = activity.binding.countdownText as TextView
        countdownText.text = "Promoção encerrada"
        activity.loadPremiumConfig()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Leftover milliseconds are truncated. For example, 90061000 ms gives 90061 s, which is 1
        // day with 3661 s left, then 1 hour with 61 s left, then 1 minute and 1 second, shown as
        // "1d 01:01:01".
        var remaining = millisUntilFinished / 1000
        val days = remaining / 86400
        remaining %= 86400
        val hours = remaining / 3600
        remaining %= 3600
        val minutes = remaining / 60
        val seconds = remaining % 60
        val countdownText = activity.binding.countdownText as TextView
        countdownText.text = String.format(
            Locale.getDefault(),
            "Promoção termina em: %dd %02d:%02d:%02d",
            *arrayOf(days, hours, minutes, seconds),
        )
    }
}
