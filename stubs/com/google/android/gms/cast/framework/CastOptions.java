// Stand-in for Cast's CastOptions: the receiver application to cast to. With no Cast device nothing
// reads it. Only the members the app calls.
package com.google.android.gms.cast.framework;

public class CastOptions {
    private CastOptions() {}

    public static final class Builder {
        public Builder setReceiverApplicationId(String receiverApplicationId) {
            return this;
        }

        public CastOptions build() {
            return new CastOptions();
        }
    }
}
