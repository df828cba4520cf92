// Stand-in for Cast's MediaLoadRequestData: a load request for RemoteMediaClient. With no Cast
// device nothing reads it. Only the members the app calls.
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private MediaLoadRequestData() {}

    public static class Builder {
        public Builder setMediaInfo(MediaInfo mediaInfo) {
            return this;
        }

        public Builder setAutoplay(Boolean autoplay) {
            return this;
        }

        public MediaLoadRequestData build() {
            return new MediaLoadRequestData();
        }
    }
}
