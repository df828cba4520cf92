// Stand-in for Cast's MediaMetadata: the kind of media sent to a receiver. With no Cast device
// nothing reads it. Only the members the app calls.
package com.google.android.gms.cast;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;

    public MediaMetadata(int mediaType) {}
}
