// Stand-in for Media3's TrackSelectionOverride: forces the given tracks of one group.
package androidx.media3.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No equals or hashCode here, unlike Media3, so two overrides of the same tracks compare unequal.
 */
public final class TrackSelectionOverride {
    public final TrackGroup mediaTrackGroup;
    public final List<Integer> trackIndices;

    public TrackSelectionOverride(TrackGroup mediaTrackGroup, int trackIndex) {
        this(mediaTrackGroup, Collections.singletonList(trackIndex));
    }

    public TrackSelectionOverride(TrackGroup mediaTrackGroup, List<Integer> trackIndices) {
        for (int index : trackIndices) {
            if (index < 0 || index >= mediaTrackGroup.length) throw new IndexOutOfBoundsException("track " + index);
        }
        this.mediaTrackGroup = mediaTrackGroup;
        this.trackIndices = Collections.unmodifiableList(new ArrayList<>(trackIndices));
    }

    public int getType() {
        return mediaTrackGroup.type;
    }
}
