/*
 * Starts playback of one episode when invoked. A viewing link that matches the proxy pattern
 * becomes an embed URL, which plays directly or after an ad gate. Any other link leads to a
 * signed-URL request for a CDN file, with success and error handled by separate callbacks that
 * both receive onResult.
 */
package app.callbacks2

import app.activity.ActivityCallback as PlayerCallback
import app.callbacks2.SeriesLoadAction as SignedUrlErrorListener
import app.callbacks2.SeriesPlaybackAction as EmbedPlayAction
import app.media.InterstitialAdGate as AdGate
import app.media.TokenManager
import app.view.MultiTypeHolder as SeriesPlaybackCallback
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.model.ContentItem

import java.util.regex.Pattern

import kotlin.jvm.internal.Ref

class SeriesPlayCallback(
    val seasonRef: Ref.ObjectRef<Int?>,
    val episode: EpisodeInfo,
    val series: ContentItem,
    val unlocked: Boolean,
    val activity: DetalhesSeriesActivity,
    val onResult: SeriesPlaybackCallback
) : () -> Unit {

    override fun invoke() {
        // The season is read from the shared reference when invoked, not when this object was
        // built. A null season throws.
        val seasonNumber = seasonRef.element!!
        val episodeNum = episode.episodeNumber

        val pattern = Pattern.compile("proxy\\.media-site\\.example/serie/proxy\\.php\\?id=(\\d+)")
        val found = pattern.matcher(series.viewingLink ?: "").find()

        if (found) {
            // Proxy links are played through the embed URL "<id>-<season>-<episode>"
            val rawLink = series.viewingLink ?: ""
            // Group 1 is the numeric id: a link with id 123, season 2 and episode 5 gives the
            // embed id 123-2-5.
            val extractedId = pattern.toRegex().find(rawLink)?.groupValues?.getOrNull(1)
            val embedUrl = "https://proxy.media-site.example/serie/proxy.php?id=$extractedId-$seasonNumber-$episodeNum"
            val playEmbed = EmbedPlayAction(onResult, activity, embedUrl, seasonNumber, episodeNum, 0)
            // The condition reduces to unlocked or premium. Premium users and unlocked episodes
            // play at once, and everyone else sees the ad gate first.
            if (unlocked && !activity.isPremiumUser || activity.isPremiumUser) {
                playEmbed.invoke()
            } else {
                // Non-premium users go through the ad gate before playback starts
                AdGate.getInstance(activity)
                    .gatePlay(activity, activity.isPremiumUser, PlayerCallback(playEmbed, 4))
            }
        } else {
            // The file path is <tmdbId>/<season>/<episode>.mp4, so tmdbId 100, season 1, episode 3
            // gives 100/1/3.mp4.
            val signedUrl = "https://cdn.media-host.example/tv/${series.tmdbId}/$seasonNumber/$episodeNum.mp4"
            android.util.Log.d("SignedUrlDebug", "Series play: requesting signed for cdnUrl=$signedUrl")
            TokenManager.getInstance(activity)
                .requestSignedUrl(
                    signedUrl,
                    SignedUrlCallback(activity, unlocked, onResult, seasonNumber, episodeNum),
                    SignedUrlErrorListener(activity, signedUrl, onResult)
                )
        }
    }
}
