// Stand-in for Cast's MediaInfo: what to play on a receiver. With no Cast device nothing reads it.
// Only the members the app calls.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private MediaInfo() {}

    public static class Builder {
        public Builder(String contentId) {}

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo();
        }
    }
}
