/*
 * Handles a click in one of several player dialogs, where kind chooses both the dialog and the
 * types that the four loosely typed constructor values are cast to. Kinds 0 and 2 serve a cast
 * menu. Item 0 sends the stream to an existing cast session, or, with no session, stores the URL
 * as pending and posts a click on the player's media route button. Item 1 opens the system cast
 * settings, and other items just close the menu. Kind 1 applies a subtitle choice to an ExoPlayer,
 * and any other kind sets the playback speed. A caller that pairs a kind with the wrong value
 * types gets ClassCastException.
 */
package app.callbacks2

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastContext
import com.valnoria.iptvmax.PlayerChannelActivity
import com.valnoria.iptvmax.PlayerExoActivity
import com.valnoria.iptvmax.R

/**
 * label is typed KeyEvent.Callback because both TextView and Activity implement it. Expected types
 * per kind: 0 is activity, activity, TextView, View. 1 is FilterOption list, ExoPlayer,
 * PlayerExoActivity, Tracks.Group list. 2 is PlayerExoActivity, PlayerView, TextView, View. Any
 * other kind is FloatArray, PlayerExoActivity, TextView, String array.
 */
class PlayerDialogClickListener(
    private val primary: Any,
    private val secondary: Any,
    private val label: KeyEvent.Callback,
    private val anchor: Any,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // primary and secondary are both cast to PlayerChannelActivity. activity serves
                // the Cast lookup and the URL, and ctx serves the log tag, the player view and
                // starting the settings screen.
                val activity = primary as PlayerChannelActivity
                val ctx = secondary as PlayerChannelActivity
                val tag = ctx.logTag
                val statusView = label as TextView
                val anchorView = anchor as View
                when (which) {
                    0 -> {
                        try {
                            var hasSession = false
                            try {
                                // Any throwable from the Cast lookup leaves hasSession false, so a
                                // missing Cast framework leads to the media route path instead of
                                // a crash.
                                hasSession = CastContext.getSharedInstance(activity)
                                    .sessionManager.currentCastSession != null
                            } catch (e: Throwable) {}
                            Log.d(tag, "Cast: btn_send click -> hasSession=$hasSession")
                            Log.d("CastFlow", "Channel: btnSendClick hasSession=$hasSession")
                            if (hasSession) {
                                // A failure while showing the status is swallowed, so the URL is
                                // still sent.
                                try {
                                    PlayerChannelActivity.showStatus(
                                        statusView,
                                        "Enviando para a TV…",
                                        anchorView
                                    )
                                } catch (e: Throwable) {}
                                val url = PlayerChannelActivity.findPlayableUrl(activity)
                                Log.d(tag, "Cast: btn_send enviando URL -> $url")
                                Log.d("CastFlow", "Channel: userLoad url=$url")
                                // Load status comes back through CastStatusCallback with kind 0,
                                // which hands the text to StatusTextUpdater on the UI thread.
                                CastHelper.loadUrlIfConnected(
                                    activity,
                                    url,
                                    CastStatusCallback(
                                        ctx,
                                        statusView,
                                        anchorView,
                                        0
                                    ),
                                    true
                                )
                            } else {
                                // If the player layout has no media_route_button, nothing is
                                // stored or opened and the dialog just closes.
                                val mediaRouteButton = ctx.playerView.findViewById<MediaRouteButton>(R.id.media_route_button)
                                if (mediaRouteButton != null) {
                                    val url = PlayerChannelActivity.findPlayableUrl(activity)
                                    try {
                                        // The URL is stored before the route button is clicked. If
                                        // storing fails, the error is swallowed and the click
                                        // still goes ahead.
                                        CastHelper.setPendingUserUrl(url)
                                        Log.d("CastFlow", "Channel: setPending url=$url")
                                    } catch (e: Throwable) {}
                                    Log.d(tag, "Cast: btn_send abrindo diálogo nativo do Cast")
                                    Log.d("CastFlow", "Channel: openCastDialog")
                                    // View.post queues the click on the main looper, so it runs
                                    // after this dialog callback returns instead of inside it.
                                    ctx.playerView.post(
                                        CastButtonClicker(
                                            mediaRouteButton,
                                            0
                                        )
                                    )
                                }
                            }
                        } catch (e: Throwable) {}
                        // This is reached on every outcome of the send path, because the
                        // surrounding try swallows all errors.
                        try {
                            dialog.dismiss()
                        } catch (e: Throwable) {
                        }
                    }
                    1 -> {
                        // If no activity handles the cast settings action, startActivity throws
                        // ActivityNotFoundException. That is swallowed and the dialog still
                        // closes.
                        try {
                            // Abrir Configurações de Cast do Android
                            val intent = Intent("android.settings.CAST_SETTINGS").apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            ctx.startActivity(intent)
                        } catch (e: Throwable) {}
                        try {
                            dialog.dismiss()
                        } catch (e: Throwable) {
                        }
                    }
                    else -> {
                        // Items beyond 1 only close the dialog.
                        try {
                            dialog.dismiss()
                        } catch (e: Throwable) {
                        }
                    }
                }
            }
            1 -> {
                // which corresponde ao índice da faixa
                val options = primary as ArrayList<FilterOption>
                val player = secondary as ExoPlayer
                val activity = label as PlayerExoActivity
                val groups = anchor as ArrayList<Tracks.Group>
                // which indexes options directly, so options must follow the order of the dialog
                // items. A which value out of range throws IndexOutOfBoundsException.
                val option = options[which]
                val builder = player.trackSelectionParameters.buildUpon()
                // Existing text overrides are cleared first, so at most one subtitle override
                // remains. Overrides for audio and video are kept.
                builder.clearOverridesOfType(C.TRACK_TYPE_TEXT)
                val groupIndex = option.groupIndex
                // A null groupIndex marks the off option: subtitles are disabled and the
                // preference is saved as false.
                if (groupIndex == null) {
                    builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    activity.setSubsEnabledPref(false)
                } else {
                    // groupIndex points into groups, so options and groups must come from the same
                    // Tracks snapshot. trackIndex must be set whenever groupIndex is, or !! throws
                    // NullPointerException.
                    val mediaTrackGroup = groups[groupIndex].mediaTrackGroup
                    val trackIndex = option.trackIndex!!
                    val trackOverride = TrackSelectionOverride(mediaTrackGroup, trackIndex)
                    builder.addOverride(trackOverride)
                    // This re-enables text tracks after an earlier off choice, since a disabled
                    // track type would keep the override from selecting anything.
                    builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    activity.setSubsEnabledPref(true)
                }
                // TrackSelectionParameters is immutable, so the changes only apply once the
                // rebuilt set is assigned back to the player.
                player.trackSelectionParameters = builder.build()
                dialog.dismiss()
            }
            // Same flow as kind 0, but the URL comes from videoUrl and the status callback is
            // PlayerStatusCallback.
            2 -> {
                val hActivity = primary as PlayerExoActivity
                val tag = hActivity.logTag
                // Here the PlayerView itself is searched for the media route button, and the
                // status goes to label with anchor as its anchor.
                val context3 = secondary as PlayerView
                val notifyAccountUpdates = label as TextView
                val confirmText = anchor as View
                when (which) {
                    0 -> {
                        // The session lookup sits outside the main try but has its own catch, so a
                        // lookup failure still means no session.
                        var hasSession = false
                        try {
                            hasSession = CastContext.getSharedInstance(hActivity)
                                .sessionManager.currentCastSession != null
                        } catch (e: Throwable) {}
                        try {
                            Log.d(tag, "VOD: btn_send click -> hasSession=$hasSession")
                            try {
                                Log.d("CastFlow", "VOD: btnSendClick hasSession=$hasSession")
                            } catch (e: Throwable) {}
                            if (hasSession) {
                                try {
                                    PlayerExoActivity.showStatus(
                                        notifyAccountUpdates,
                                        "Enviando para a TV…",
                                        confirmText
                                    )
                                } catch (e: Throwable) {}
                                // videoUrl is sent as it stands, with no lookup like the channel
                                // path's findPlayableUrl.
                                val url = hActivity.videoUrl
                                Log.d(tag, "VOD: btn_send enviando URL -> $url")
                                try {
                                    Log.d("CastFlow", "VOD: userLoad url=$url")
                                } catch (e: Throwable) {}
                                CastHelper.loadUrlIfConnected(
                                    hActivity,
                                    url,
                                    PlayerStatusCallback(
                                        hActivity,
                                        notifyAccountUpdates,
                                        confirmText,
                                        2
                                    ),
                                    true
                                )
                            } else {
                                // Garante que o pending da sessão seja salvo e ABRE diálogo Cast nativo
                                val mediaRouteButton = context3.findViewById<MediaRouteButton>(R.id.media_route_button)
                                if (mediaRouteButton != null) {
                                    try {
                                        CastHelper.setPendingUserUrl(hActivity.videoUrl)
                                        Log.d("CastFlow", "VOD: setPending url=${hActivity.videoUrl}")
                                    } catch (e: Throwable) {}
                                    Log.d(tag, "VOD: btn_send abrindo diálogo nativo do Cast")
                                    try {
                                        Log.d("CastFlow", "VOD: openCastDialog")
                                    } catch (e: Throwable) {}
                                    // This passes 2 to CastButtonClicker, where the channel path
                                    // passes 0.
                                    context3.post(
                                        CastButtonClicker(
                                            mediaRouteButton,
                                            2
                                        )
                                    )
                                }
                            }
                        } catch (e: Throwable) {}
                        try {
                            dialog.dismiss()
                        } catch (e: Throwable) {
                        }
                    }
                    1 -> {
                        // This is the same settings shortcut as kind 0, started from the
                        // PlayerExoActivity.
                        try {
                            // Abrir Configurações de Cast do Android
                            val intent = Intent("android.settings.CAST_SETTINGS").apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            hActivity.startActivity(intent)
                        } catch (e: Throwable) {}
                        try {
                            dialog.dismiss()
                        } catch (e: Throwable) {
                        }
                    }
                    else -> {
                        try {
                            dialog.dismiss()
                        } catch (e: Throwable) {
                        }
                    }
                }
            }
            else -> {
                // The speeds array and the label array are both indexed by which and must line up
                // with the dialog items. For example, speeds [0.5, 1.0, 2.0] with labels ["0.5x",
                // "1x", "2x"] and which 2 set speed 2.0 and show "2x".
                val hActivity = primary as FloatArray
                val context = secondary as PlayerExoActivity
                val speedView = label as TextView
                val adapter = anchor as Array<String>
                val selectedSpeed = hActivity[which]
                try {
                    val exoPlayer = context.player
                    // With no player yet, no speed is applied, but the label below still changes.
                    if (exoPlayer != null) {
                        // The current pitch is kept, so only the speed changes.
                        val pitch = exoPlayer.playbackParameters.pitch
                        exoPlayer.playbackParameters = PlaybackParameters(selectedSpeed, pitch)
                    }
                } catch (e: Throwable) {
                    try {
                        // If reading or setting the parameters threw, this retries with the
                        // one-argument constructor, which resets pitch to 1.0. A second failure is
                        // ignored.
                        context.player?.playbackParameters = PlaybackParameters(selectedSpeed)
                    } catch (e2: Throwable) {
                    }
                }
                // The label updates even when applying the speed failed.
                speedView.text = adapter[which]
                dialog.dismiss()
            }
        }
    }
}
