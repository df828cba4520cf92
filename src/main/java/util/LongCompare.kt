package util

import android.content.Context
import java.net.NetworkInterface
import java.security.MessageDigest

/** Device fingerprint sent with referral requests so the server can spot repeated devices. */
object LongCompare {

    /**
     * SHA-256 (hex) of the Wi-Fi interface's hardware address, or of "unknown" when the system
     * does not expose one.
     */
    @JvmStatic
    fun computeMacHash(context: Context): String {
        val mac = try {
            NetworkInterface.getNetworkInterfaces()?.toList()
                ?.firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
                ?.hardwareAddress
                ?.joinToString(":") { String.format("%02X", it) }
        } catch (_: Exception) {
            null
        }
        val digest = MessageDigest.getInstance("SHA-256").digest((mac ?: "unknown").toByteArray())
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
