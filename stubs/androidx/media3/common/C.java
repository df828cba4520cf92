// Stand-in for Media3's C (constants): only the constants the app and the stand-in player use.
package androidx.media3.common;

public final class C {
    /** An unset or unknown time, such as the duration of a stream the player has not measured. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;

    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    private C() {}
}
