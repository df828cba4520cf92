/*
 * Reacts to Cast remote media events: every event is written to the debug log under the
 * "CastHelper" tag. Each status update reads the client's current MediaStatus, logs its player
 * state and idle reason, and passes a fixed message to the callback when the receiver is playing.
 * The listener only reads from the client it was built with, so it must be registered on that same
 * client.
 */
package app.callbacks2;

import android.util.Log;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kotlin.jvm.functions.Function1;

// Logs remote media events and reports when the cast device starts playing.
public final class CastStatusListener implements RemoteMediaClient.Listener {
    /**
     * Receives the playing message; may be null, in which case playback is only logged.
     */
    public final Function1 callback;
    public final RemoteMediaClient client;

    public CastStatusListener(RemoteMediaClient remoteMediaClient, Function1 callback) {
        this.client = remoteMediaClient;
        this.callback = callback;
    }

    @Override
    public final void onAdBreakStatusUpdated() {
        Log.d("CastHelper", "Remote ad break status updated");
    }

    @Override
    public final void onMetadataUpdated() {
        Log.d("CastHelper", "Remote metadata updated");
    }

    @Override
    public final void onPreloadStatusUpdated() {
        Log.d("CastHelper", "Remote preload status updated");
    }

    @Override
    public final void onQueueStatusUpdated() {
        Log.d("CastHelper", "Remote queue status updated");
    }

    @Override
    public final void onSendingRemoteMediaRequest() {
        Log.d("CastHelper", "Remote sending media request");
    }

    @Override
    public final void onStatusUpdated() {
        // With no status available, both values stay null, the log shows "null" for each, and the
        // callback is skipped.
        MediaStatus mediaStatus = this.client.getMediaStatus();
        Integer idleReason = null;
        Integer playerState = mediaStatus != null ? Integer.valueOf(mediaStatus.getPlayerState()) : null;
        if (mediaStatus != null) {
            idleReason = Integer.valueOf(mediaStatus.getIdleReason());
        }
        Log.d("CastHelper", "Remote status: playerState=" + playerState + " idleReason=" + idleReason);
        // Player state 2 means the receiver is playing
        if (playerState != null && playerState.intValue() == 2) {
            // Anything the callback throws is swallowed here, so it never propagates out of
            // onStatusUpdated.
            try {
                Function1 callback = this.callback;
                if (callback != null) {
                    callback.invoke("Reproduzindo na TV");
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
