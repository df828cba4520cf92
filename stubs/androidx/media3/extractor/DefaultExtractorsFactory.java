// Stand-in for Media3's DefaultExtractorsFactory: the stand-in player extracts nothing; this only
// gives DefaultMediaSourceFactory's constructor its argument.
package androidx.media3.extractor;

public final class DefaultExtractorsFactory {
    public DefaultExtractorsFactory() {}
}
