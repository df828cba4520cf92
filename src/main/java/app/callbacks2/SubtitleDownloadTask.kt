/*
 * Obtains a subtitle file and hands it to the UI. If no token was given, it reads the username and
 * password, logs in only when both are non-blank, and keeps the returned token. It then downloads
 * with whatever token it has, even null. An existing file is posted to the UI thread inside
 * SubtitlePicker.
 */
package app.callbacks2

import android.util.Log
import com.valnoria.iptvmax.PlayerExoActivity
import kotlin.jvm.internal.Ref
import app.media.OpenSubtitlesApi
import tasks.SubtitlePicker

/**
 * Busca de legendas em segundo plano: sem token, lê as credenciais do
 * OpenSubtitles e tenta o login; depois baixa a legenda e, se houver
 * arquivo, entrega-o na thread de UI.
 */
class SubtitleDownloadTask(
    val token: String?,
    val activity: PlayerExoActivity,
    val openSubsApiKey: String?,
    val movieName: String?,
    val episodeNum: Ref.ObjectRef<Int?>,
    val width: Int,
    val height: Int,
    val language: String?,
) : Runnable {
    override fun run() {
        var userToken = token
        val a = activity
        val t = a.logTag
        try {
            if (userToken.isNullOrBlank()) {
                // Each credential is read by resource id first, and looked up by name only if that
                // getString call throws.
                val userOverride = try {
                    a.getString(2132017521)
                } catch (e: Throwable) {
                    PlayerExoActivity.getStringResourceByName(a, "opensubtitles_username")
                }
                val passOverride = try {
                    a.getString(2132017519)
                } catch (e: Throwable) {
                    PlayerExoActivity.getStringResourceByName(a, "opensubtitles_password")
                }
                // The log shows only whether each credential is present, never its value.
                Log.d(t, "[subs] attempting login… userSet=${!userOverride.isNullOrBlank()} pwdSet=${!passOverride.isNullOrBlank()}")
                if (!userOverride.isNullOrBlank() && !passOverride.isNullOrBlank()) {
                    try {
                        // If login throws, userToken stays as it was and the download is still
                        // attempted.
                        userToken = OpenSubtitlesApi.login(openSubsApiKey, userOverride, passOverride)
                        Log.d(t, "[subs] login result: tokenPresent=${!userToken.isNullOrBlank()}")
                    } catch (e: Throwable) {
                        Log.e(t, "[subs] login error", e)
                    }
                } else {
                    Log.d(t, "[subs] login skipped: missing username/password")
                }
            }

            // episodeNum is read from the shared Ref when run executes. Zero or negative width and
            // height are sent as null.
            val file = OpenSubtitlesApi.download(
                a,
                movieName,
                episodeNum.element,
                width.takeIf { it > 0 },
                height.takeIf { it > 0 },
                openSubsApiKey,
                userToken
            )

            // A returned file that does not exist on disk is treated the same as no file.
            if (file != null && file.exists()) {
                a.runOnUiThread(SubtitlePicker(language, 16, a, file))
            } else {
                Log.d(t, "[subs] Nenhuma SRT baixada")
            }
        } catch (e: Throwable) {
            Log.e(t, "[subs] Erro background", e)
        }
    }
}
