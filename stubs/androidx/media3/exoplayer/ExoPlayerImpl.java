// Stand-in for Media3's ExoPlayer implementation: a player that decodes nothing. It keeps the
// state the app reads and writes (media item, play-when-ready, playback state, a position that
// advances with the clock while playing, speed, volume, repeat mode, track selection) and tells
// its listeners, on the looper it was built on. prepare() reports STATE_BUFFERING at once and
// STATE_READY in a posted message (a player error instead, for a local file that is not there);
// the duration stays unknown (C.TIME_UNSET), so the item never ends. The only tracks are the
// item's side-loaded subtitles, selected by the track selection parameters (overrides, disabled
// types, preferred text language).
package androidx.media3.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private MediaItem mediaItem;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private int prepareGeneration;

    private long positionMs;
    private long playingSinceMs = -1;

    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private TrackSelectionParameters trackSelectionParameters = TrackSelectionParameters.DEFAULT;
    private List<TrackGroup> trackGroups = new ArrayList<>();
    private Tracks tracks = Tracks.EMPTY;

    ExoPlayerImpl() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        if (!released) listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        setMediaItem(mediaItem, 0);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        if (released) return;
        prepareGeneration++;
        boolean wasPlaying = beforeChange();
        // Only the item changes here; unlike Media3, no onMediaItemTransition or onTimelineChanged
        // reaches the listeners.
        this.mediaItem = mediaItem;
        positionMs = startPositionMs == C.TIME_UNSET ? 0 : Math.max(0, startPositionMs);
        trackGroups = new ArrayList<>();
        setTracks(Tracks.EMPTY);
        if (playbackState != STATE_IDLE) {
            setState(STATE_BUFFERING);
            scheduleReady();
        }
        afterChange(wasPlaying);
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    @Override
    public void prepare() {
        if (released || playbackState != STATE_IDLE) return;
        boolean wasPlaying = beforeChange();
        if (mediaItem == null) {
            setState(STATE_ENDED);
        } else {
            setState(STATE_BUFFERING);
            scheduleReady();
        }
        afterChange(wasPlaying);
    }

    private void scheduleReady() {
        int generation = ++prepareGeneration;
        handler.post(() -> {
            if (released || generation != prepareGeneration || playbackState != STATE_BUFFERING) return;
            boolean wasPlaying = beforeChange();
            Uri uri = mediaItem != null && mediaItem.localConfiguration != null ? mediaItem.localConfiguration.uri : null;
            if (uri != null && "file".equals(uri.getScheme()) && !new File(uri.getPath()).exists()) {
                // A local file that is not there fails the way Media3's FileDataSource does.
                setState(STATE_IDLE);
                PlaybackException error = new PlaybackException("File not found: " + uri.getPath(), null, PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND);
                for (Listener l : listeners) l.onPlayerError(error);
                afterChange(wasPlaying);
                return;
            }
            // Only the item's side-loaded subtitles become track groups; Media3 would also list
            // the media's own video, audio and embedded text tracks.
            trackGroups = subtitleGroups(mediaItem);
            setTracks(selectTracks());
            setState(STATE_READY);
            afterChange(wasPlaying);
        });
    }

    @Override
    public void stop() {
        if (released) return;
        prepareGeneration++;
        boolean wasPlaying = beforeChange();
        setState(STATE_IDLE);
        setTracks(Tracks.EMPTY);
        afterChange(wasPlaying);
    }

    @Override
    public void release() {
        if (released) return;
        prepareGeneration++;
        beforeChange();
        released = true;
        playbackState = STATE_IDLE;
        playingSinceMs = -1;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        boolean wasPlaying = beforeChange();
        this.playWhenReady = playWhenReady;
        for (Listener l : listeners) l.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
        afterChange(wasPlaying);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        if (released || mediaItem == null) return;
        boolean wasPlaying = beforeChange();
        // Media3 also reports a seek through onPositionDiscontinuity; this stub only moves the
        // position and tells no listener of it.
        this.positionMs = Math.max(0, positionMs);
        afterChange(wasPlaying);
    }

    @Override
    public long getCurrentPosition() {
        if (playingSinceMs < 0) return positionMs;
        return positionMs + (long) ((SystemClock.elapsedRealtime() - playingSinceMs) * playbackParameters.speed);
    }

    @Override
    public long getDuration() {
        // Always unknown here, so the item never reaches STATE_ENDED; Media3 returns the media's
        // duration once it is known.
        return C.TIME_UNSET;
    }

    @Override
    public boolean isCurrentMediaItemSeekable() {
        // Media3 reads seekability from the current timeline window; this stub counts any item
        // past STATE_IDLE as seekable.
        return mediaItem != null && playbackState != STATE_IDLE;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        // Only stored: Media3 tells listeners through onRepeatModeChanged and repeats at the end
        // of the item, which this stub never reaches.
        this.repeatMode = repeatMode;
    }

    @Override
    public void setVolume(float volume) {
        // Clamped to [0, 1] as in Media3, but no onVolumeChanged goes to the listeners.
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        if (released) return;
        boolean wasPlaying = beforeChange();
        // Unlike Media3, no onPlaybackParametersChanged is sent; the new speed only scales how
        // fast getCurrentPosition advances.
        this.playbackParameters = playbackParameters == null ? PlaybackParameters.DEFAULT : playbackParameters;
        afterChange(wasPlaying);
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        setPlaybackParameters(new PlaybackParameters(speed, playbackParameters.pitch));
    }

    @Override
    public Tracks getCurrentTracks() {
        return tracks;
    }

    @Override
    public TrackSelectionParameters getTrackSelectionParameters() {
        return trackSelectionParameters;
    }

    @Override
    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        if (released) return;
        // No onTrackSelectionParametersChanged is sent, as Media3 would send; the subtitle
        // selection is only redone while buffering or ready.
        trackSelectionParameters = parameters;
        if (playbackState == STATE_READY || playbackState == STATE_BUFFERING) setTracks(selectTracks());
    }

    /** Folds the elapsed playing time into the position; returns whether the player was playing. */
    private boolean beforeChange() {
        boolean wasPlaying = playingSinceMs >= 0;
        positionMs = getCurrentPosition();
        playingSinceMs = wasPlaying ? SystemClock.elapsedRealtime() : -1;
        return wasPlaying;
    }

    private void afterChange(boolean wasPlaying) {
        boolean playing = isPlaying();
        playingSinceMs = playing ? SystemClock.elapsedRealtime() : -1;
        if (playing != wasPlaying) {
            for (Listener l : listeners) l.onIsPlayingChanged(playing);
        }
    }

    private void setState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        for (Listener l : listeners) l.onPlaybackStateChanged(state);
    }

    private void setTracks(Tracks newTracks) {
        if (sameSelection(tracks, newTracks)) return;
        tracks = newTracks;
        for (Listener l : listeners) l.onTracksChanged(newTracks);
    }

    private static List<TrackGroup> subtitleGroups(MediaItem item) {
        List<TrackGroup> groups = new ArrayList<>();
        if (item == null || item.localConfiguration == null) return groups;
        List<MediaItem.SubtitleConfiguration> subtitles = item.localConfiguration.subtitleConfigurations;
        for (int i = 0; i < subtitles.size(); i++) {
            MediaItem.SubtitleConfiguration s = subtitles.get(i);
            String mime = s.mimeType != null ? s.mimeType : "text/unknown";
            groups.add(new TrackGroup(i + ":" + s.id, new Format(s.id, s.label, s.language, mime)));
        }
        return groups;
    }

    /**
     * Text tracks: none when the type is disabled; else the overridden tracks if any text override
     * exists; else the first group whose language matches a preferred text language.
     */
    private Tracks selectTracks() {
        TrackSelectionParameters p = trackSelectionParameters;
        boolean textDisabled = p.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT);
        boolean textOverridden = false;
        for (TrackSelectionOverride o : p.overrides.values()) {
            if (o.getType() == C.TRACK_TYPE_TEXT && trackGroups.contains(o.mediaTrackGroup)) textOverridden = true;
        }
        boolean languagePicked = false;
        List<Tracks.Group> groups = new ArrayList<>();
        for (TrackGroup group : trackGroups) {
            boolean[] selected = new boolean[group.length];
            if (!textDisabled) {
                TrackSelectionOverride o = p.overrides.get(group);
                if (textOverridden) {
                    if (o != null) for (int index : o.trackIndices) selected[index] = true;
                } else if (!languagePicked && matchesLanguage(group.getFormat(0).language, p.preferredTextLanguages)) {
                    selected[0] = true;
                    languagePicked = true;
                }
            }
            groups.add(new Tracks.Group(group, selected));
        }
        return new Tracks(groups);
    }

    private static boolean matchesLanguage(String language, List<String> preferred) {
        if (language == null) return false;
        String lang = language.toLowerCase();
        for (String want : preferred) {
            String w = want.toLowerCase();
            if (lang.equals(w) || lang.startsWith(w + "-") || w.startsWith(lang + "-")) return true;
        }
        return false;
    }

    private static boolean sameSelection(Tracks a, Tracks b) {
        List<Tracks.Group> ga = a.getGroups();
        List<Tracks.Group> gb = b.getGroups();
        if (ga.size() != gb.size()) return false;
        for (int i = 0; i < ga.size(); i++) {
            Tracks.Group x = ga.get(i);
            Tracks.Group y = gb.get(i);
            if (x.getMediaTrackGroup() != y.getMediaTrackGroup()) return false;
            for (int t = 0; t < x.length; t++) if (x.isTrackSelected(t) != y.isTrackSelected(t)) return false;
        }
        return true;
    }
}
