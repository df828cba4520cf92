// Stand-in for Google Mobile Ads' VideoOptions: how native ad videos start (no video ever plays
// here). Only the members the app calls.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {}

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
