/*
 * Runnable that delivers a search pick on the UI thread by passing its intent, title, item,
 * activity and image URL to one of two static helpers on SearchActivity's companion. Kind 0 calls
 * returnSelectedMention, and any other kind calls returnSelectedMentionAgain with the same
 * arguments.
 */
package app.callbacks2;

import android.content.Intent;

import com.valnoria.iptvmax.SearchActivity;
import com.valnoria.iptvmax.model.ContentItem;

public final class SearchResultRunnable implements Runnable {
    public final int kind;
    /**
     * May be null when SearchPosterCallback had no poster path.
     */
    public final String imageUrl;
    public final Intent intent;
    public final String title;
    public final ContentItem item;
    public final SearchActivity activity;

    public SearchResultRunnable(String imageUrl, Intent intent, String title, ContentItem item, SearchActivity activity, int kind) {
        this.kind = kind;
        this.imageUrl = imageUrl;
        this.intent = intent;
        this.title = title;
        this.item = item;
        this.activity = activity;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                ContentItem item2 = item;
                SearchActivity searchActivity = activity;
                // The image URL is passed last here, though the constructor takes it first.
                SearchActivity.Companion.returnSelectedMention(intent, title, item2, searchActivity, imageUrl);
                break;
            default:
                ContentItem item3 = item;
                SearchActivity searchActivity2 = activity;
                SearchActivity.Companion.returnSelectedMentionAgain(intent, title, item3, searchActivity2, imageUrl);
                break;
        }
    }
}
