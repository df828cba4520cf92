// Stand-in for Cast's RemoteMediaClient: controls media on a Cast device. No device exists here, so
// none is ever made. Only the members the app calls.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;

public abstract class RemoteMediaClient {
    public abstract void load(MediaLoadRequestData request);

    public abstract void stop();

    public abstract void addListener(Listener listener);

    public abstract MediaStatus getMediaStatus();

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
