// Stand-in for Media3's TrackGroup: a group of tracks of one type; only the members the app and
// the stand-in player use.
package androidx.media3.common;

public final class TrackGroup {
    public final String id;
    public final int length;
    public final int type;
    private final Format[] formats;

    public TrackGroup(String id, Format... formats) {
        if (formats.length == 0) throw new IllegalArgumentException("a track group needs a format");
        this.id = id;
        this.formats = formats.clone();
        this.length = formats.length;
        this.type = MimeTypes.getTrackType(formats[0].sampleMimeType);
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
