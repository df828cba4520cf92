// Stand-in for Media3's DefaultMediaSourceFactory: only the constructor the app calls; the
// stand-in player builds no media sources.
package androidx.media3.exoplayer.source;

import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.extractor.DefaultExtractorsFactory;

public final class DefaultMediaSourceFactory {
    private final DefaultHttpDataSource.Factory dataSourceFactory;
    private final DefaultExtractorsFactory extractorsFactory;

    public DefaultMediaSourceFactory(DefaultHttpDataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory) {
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }
}
