// Stand-in for Media3's Format: the description of one track (id, label, language, MIME type);
// the stand-in player makes one for each side-loaded subtitle.
package androidx.media3.common;

public final class Format {
    public final String id;
    public final String label;
    public final String language;
    public final String sampleMimeType;

    public Format(String id, String label, String language, String sampleMimeType) {
        this.id = id;
        this.label = label;
        this.language = language;
        this.sampleMimeType = sampleMimeType;
    }
}
