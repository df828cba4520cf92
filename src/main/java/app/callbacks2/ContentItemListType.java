/*
 * Gson type token carrying List<? extends ContentItem> for parsing JSON arrays.
 */
package app.callbacks2;

import com.valnoria.iptvmax.model.ContentItem;

import java.util.List;

public final class ContentItemListType extends com.google.gson.reflect.TypeToken<List<? extends ContentItem>> {
}
