/*
 * Sorts ContentItem objects in descending order of a long value looked up under a "type:tmdbId"
 * key. Every caseIndex value runs the same lookup and comparison, so the index never changes the
 * ordering.
 */
package app.callbacks2;

import com.valnoria.iptvmax.model.ContentItem;

import java.util.Comparator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

// Orders content items by the value stored for their "type:tmdbId" key, highest first (missing keys count as 0).
public final class ContentTmdbComparator implements Comparator {
    public final int caseIndex;
    /**
     * Stored as given, not copied, so entries changed during a sort affect the comparisons made
     * after that point.
     */
    public final Map progressByKey;

    public ContentTmdbComparator(Map map, int caseIndex) {
        this.caseIndex = caseIndex;
        this.progressByKey = map;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.caseIndex) {
            case 0:
                ContentItem contentItem = (ContentItem) obj2;
                Map map = this.progressByKey;
                // Example: with {"movie:10"=500, "tv:7"=120}, compare(movie 10, tv 7) reads 120
                // here for the second argument and 500 for the first.
                Long progress = (Long) map.get(contentItem.getType() + ":" + contentItem.getTmdbId());
                long progressValue = progress != null ? progress.longValue() : 0;
                ContentItem contentItem2 = (ContentItem) obj;
                Long otherProgress = (Long) map.get(contentItem2.getType() + ":" + contentItem2.getTmdbId());
                // The second argument's value is compared against the first's, which reverses
                // natural order. In the example, compare(120, 500) is negative, so movie 10 sorts
                // before tv 7. An item with no entry counts as 0 and lands after any item with a
                // positive value.
                return Intrinsics.compare(progressValue, otherProgress != null ? otherProgress.longValue() : 0L);
            case 1:
                ContentItem contentItem3 = (ContentItem) obj2;
                Map map2 = this.progressByKey;
                Long progress2 = (Long) map2.get(contentItem3.getType() + ":" + contentItem3.getTmdbId());
                long progressValue2 = progress2 != null ? progress2.longValue() : 0;
                ContentItem contentItem4 = (ContentItem) obj;
                Long otherProgress2 = (Long) map2.get(contentItem4.getType() + ":" + contentItem4.getTmdbId());
                return Intrinsics.compare(progressValue2, otherProgress2 != null ? otherProgress2.longValue() : 0L);
            default:
                ContentItem contentItem5 = (ContentItem) obj2;
                Map map3 = this.progressByKey;
                Long progress3 = (Long) map3.get(contentItem5.getType() + ":" + contentItem5.getTmdbId());
                long progressValue3 = progress3 != null ? progress3.longValue() : 0;
                ContentItem contentItem6 = (ContentItem) obj;
                Long otherProgress3 = (Long) map3.get(contentItem6.getType() + ":" + contentItem6.getTmdbId());
                return Intrinsics.compare(progressValue3, otherProgress3 != null ? otherProgress3.longValue() : 0L);
        }
    }
}
