/*
 * Click listener that passes its stored ContentItem to InicioActivity.openDetails.
 */
package app.callbacks2;

import android.view.View;

import com.valnoria.iptvmax.InicioActivity;
import com.valnoria.iptvmax.model.ContentItem;

public final class ContentItemClickListener implements View.OnClickListener {
    public final InicioActivity activity;
    /**
     * Both branches of onClick call openDetails with the stored item, so any mode value, including
     * 0, gives the same result.
     */
    public final int mode;
    public final ContentItem item;

    public ContentItemClickListener(InicioActivity inicioActivity, ContentItem contentItem, int mode) {
        this.mode = mode;
        this.activity = inicioActivity;
        this.item = contentItem;
    }

    @Override
    public final void onClick(View view) {
        // The item is fixed at construction, so a reused view keeps opening this item until a new
        // listener is set on it.
        ContentItem contentItem = this.item;
        InicioActivity inicioActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                inicioActivity.openDetails(contentItem);
                return;
            }
            default: {
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                inicioActivity.openDetails(contentItem);
                return;
            }
        }
    }
}
