// Stand-in for Cast's MediaStatus: a receiver's player state. With no Cast device none is ever
// reported. Only the members the app calls.
package com.google.android.gms.cast;

public abstract class MediaStatus {
    public abstract int getPlayerState();

    public abstract int getIdleReason();
}
