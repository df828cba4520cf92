/*
 * Keeps a GridLayoutManager's column count matched to the width of the view it listens to, for
 * three screens picked by kind: 0 for FilmesActivity, 1 for ProfileActivity and any other value
 * for SeriesActivity. On each layout change it converts the view width to dp and chooses item
 * width, spacing and column limits by whether the smallest screen width is at least 600dp. It
 * applies a new span count, together with the host's padding routine, only when the count differs.
 */
package app.callbacks2;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.valnoria.iptvmax.FilmesActivity;
import com.valnoria.iptvmax.ProfileActivity;
import com.valnoria.iptvmax.SeriesActivity;

public final class GridSpanLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final GridLayoutManager gridManager;
    public final AppCompatActivity host;
    public final DisplayMetrics displayMetrics;

    public GridSpanLayoutListener(int kind, DisplayMetrics displayMetrics, GridLayoutManager gridLayoutManager, AppCompatActivity activity) {
        this.kind = kind;
        this.displayMetrics = displayMetrics;
        this.host = activity;
        this.gridManager = gridLayoutManager;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int kind = this.kind;
        // The sizing values are locals reset on every call, so a tablet result never carries over
        // into a later call.
        int phoneMinSpan = 2;
        float spacingDp = 10.0F;
        float itemWidthDp = 110.0F;
        int tabletFlag = 0;
        GridLayoutManager gridLayoutManager = this.gridManager;
        AppCompatActivity activity = this.host;
        DisplayMetrics displayMetrics = this.displayMetrics;
        switch (kind) {
            case 0: {
                FilmesActivity filmesActivity = (FilmesActivity) activity;
                int width = view.getWidth();
                // A width of 0 means the view has not been measured yet; the call then changes
                // nothing and waits for a later layout pass.
                if (width > 0) {
                    float widthDp = width / displayMetrics.density;
                    // The tablet test uses the configuration's smallest width, which stays the
                    // same when the device rotates, while widthDp follows the current width.
                    if (filmesActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                        tabletFlag = 1;
                    }
                    if (tabletFlag != 0) {
                        itemWidthDp = 140.0F;
                    }
                    if (tabletFlag != 0) {
                        spacingDp = 16.0F;
                    }
                    // Phone example: 1080 px at density 2.625 is about 411.4 dp, and (411.4 + 10)
                    // / (110 + 10) ≈ 3.51 floors to 3 columns, inside 2 to 6. Tablet example: 800
                    // dp gives (800 + 16) / (140 + 16) ≈ 5.23, so 5 columns within 3 to 8.
                    int minSpan = tabletFlag != 0 ? 3 : phoneMinSpan;
                    // Adding one spacing to the width counts n items with n - 1 gaps. A 200 dp
                    // phone width gives 1.75, which floors to 1 and is raised to the minimum of 2.
                    int maxSpan = tabletFlag != 0 ? 8 : 6;
                    // columns that fit the width, kept between minSpan and maxSpan
                    int spanCount = kotlin.ranges.RangesKt.coerceIn((int) (float) Math.floor((widthDp + spacingDp) / (itemWidthDp + spacingDp)), minSpan, maxSpan);
                    // Because of this comparison, repeated layout passes at an unchanged width
                    // neither reset the span count nor redo the padding.
                    if (spanCount != gridLayoutManager.getSpanCount()) {
                        gridLayoutManager.setSpanCount(spanCount);
                        // Padding is recomputed after the new count is set, with the same metrics,
                        // so the spacing matches the new column count.
                        filmesActivity.applyGridPadding(displayMetrics, spanCount);
                    }
                }
                return;
            }
            case 1: {
                // Kind 1 repeats the kind 0 rules for ProfileActivity and pads through its static
                // applyRecyclerPadding helper.
                ProfileActivity profileActivity = (ProfileActivity) activity;
                int option = ProfileActivity.DEFAULT_OPTION;
                int width = view.getWidth();
                if (width > 0) {
                    float widthDp = width / displayMetrics.density;
                    if (profileActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                        tabletFlag = 1;
                    }
                    if (tabletFlag != 0) {
                        itemWidthDp = 140.0F;
                    }
                    if (tabletFlag != 0) {
                        spacingDp = 16.0F;
                    }
                    int minSpan = tabletFlag != 0 ? 3 : phoneMinSpan;
                    int maxSpan = tabletFlag != 0 ? 8 : 6;
                    int spanCount = kotlin.ranges.RangesKt.coerceIn((int) (float) Math.floor((widthDp + spacingDp) / (itemWidthDp + spacingDp)), minSpan, maxSpan);
                    if (spanCount != gridLayoutManager.getSpanCount()) {
                        gridLayoutManager.setSpanCount(spanCount);
                        ProfileActivity.applyRecyclerPadding(profileActivity, displayMetrics, spanCount);
                    }
                }
                return;
            }
            default: {
                // Every kind other than 0 and 1 casts the host to SeriesActivity, so a host of
                // another class throws ClassCastException on the first layout change.
                SeriesActivity seriesActivity = (SeriesActivity) activity;
                int width = view.getWidth();
                if (width > 0) {
                    float widthDp = width / displayMetrics.density;
                    if (seriesActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                        tabletFlag = 1;
                    }
                    if (tabletFlag != 0) {
                        itemWidthDp = 140.0F;
                    }
                    if (tabletFlag != 0) {
                        spacingDp = 16.0F;
                    }
                    int minSpan = tabletFlag != 0 ? 3 : phoneMinSpan;
                    int maxSpan = tabletFlag != 0 ? 8 : 6;
                    int spanCount = kotlin.ranges.RangesKt.coerceIn((int) (float) Math.floor((widthDp + spacingDp) / (itemWidthDp + spacingDp)), minSpan, maxSpan);
                    if (spanCount != gridLayoutManager.getSpanCount()) {
                        gridLayoutManager.setSpanCount(spanCount);
                        SeriesActivity.updateItemSpacing(seriesActivity, displayMetrics, spanCount);
                    }
                }
                return;
            }
        }
    }
}
