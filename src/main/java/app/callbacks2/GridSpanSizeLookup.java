/*
 * Tells a GridLayoutManager how many columns each adapter position occupies. It reads the item's
 * view type from the adapter of the host activity: FilmesActivity for kind 0, SeriesActivity for
 * any other kind.
 */
package app.callbacks2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.valnoria.iptvmax.FilmesActivity;
import com.valnoria.iptvmax.SeriesActivity;

public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final int kind;
    public final GridLayoutManager gridManager;
    public final AppCompatActivity host;

    public GridSpanSizeLookup(AppCompatActivity activity, GridLayoutManager gridLayoutManager, int kind) {
        this.kind = kind;
        this.host = activity;
        this.gridManager = gridLayoutManager;
    }

    @Override
    public final int getSpanSize(int position) {
        switch (this.kind) {
            case 0: {
                FilmesActivity filmesActivity = (FilmesActivity) this.host;
                // The host's adapter field is read on every call, so a replaced adapter takes
                // effect without building a new lookup.
                int itemViewType = filmesActivity.adapter.getItemViewType(position);
                // The span count is read on every call. Full-width rows therefore follow column
                // changes made by the layout listener without rebuilding this lookup.
                GridLayoutManager gridLayoutManager = this.gridManager;
                // types 1 and 2 take the full row
                return itemViewType == 2 ? gridLayoutManager.getSpanCount() : filmesActivity.adapter.getItemViewType(position) == 1 ? gridLayoutManager.getSpanCount() : 1;
            }
            default: {
                SeriesActivity seriesActivity = (SeriesActivity) this.host;
                int itemViewType = seriesActivity.adapter.getItemViewType(position);
                GridLayoutManager gridLayoutManager = this.gridManager;
                // Example with 4 columns: a type 2 or type 1 item returns 4 and a type 0 item
                // returns 1, so four type 0 items fill one row.
                return itemViewType == 2 ? gridLayoutManager.getSpanCount() : seriesActivity.adapter.getItemViewType(position) == 1 ? gridLayoutManager.getSpanCount() : 1;
            }
        }
    }
}
