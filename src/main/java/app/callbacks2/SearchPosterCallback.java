/*
 * Receives an optional poster path and turns it into a full image URL. It hands that URL, with the
 * captured intent, title and item, to a SearchResultRunnable posted on the search activity's UI
 * thread. The kinds cross over: kind 0 posts a runnable of kind 1, and any other kind posts one of
 * kind 0.
 */
package app.callbacks2;

import android.content.Intent;

import com.valnoria.iptvmax.SearchActivity;
import com.valnoria.iptvmax.model.ContentItem;

public final class SearchPosterCallback implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final SearchActivity activity;
    public final Intent intent;
    public final String title;
    public final ContentItem item;

    public SearchPosterCallback(SearchActivity activity, Intent intent, String title, ContentItem item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.intent = intent;
        this.title = title;
        this.item = item;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                // A non-String argument throws ClassCastException here.
                String posterPath = (String) obj;
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                int i = SearchActivity.INITIAL_VALUE;
                // The path is appended to a fixed image base URL, so "/x.jpg" becomes that base
                // followed by "/x.jpg". A null path stays null, so the runnable may receive a null
                // URL.
                String posterPath2 = posterPath != null ? "https://image.tmdb.org/t/p/w500".concat(posterPath) : null;
                Intent intent1 = this.intent;
                String title1 = this.title;
                ContentItem item1 = this.item;
                SearchActivity activity1 = this.activity;
                // A runnable of kind 1 calls returnSelectedMentionAgain in SearchResultRunnable.
                activity1.runOnUiThread(new SearchResultRunnable(posterPath2, intent1, title1, item1, activity1, 1));
                return unit;
            default:
                int i2 = SearchActivity.INITIAL_VALUE;
                String posterPath3 = (String) obj;
                String posterPath4 = posterPath3 != null ? "https://image.tmdb.org/t/p/w500".concat(posterPath3) : null;
                Intent intent2 = this.intent;
                String title2 = this.title;
                ContentItem item2 = this.item;
                SearchActivity activity2 = this.activity;
                activity2.runOnUiThread(new SearchResultRunnable(posterPath4, intent2, title2, item2, activity2, 0));
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

}
