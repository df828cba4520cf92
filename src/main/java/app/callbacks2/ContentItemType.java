/*
 * Gson type token for reading or writing a single ContentItem.
 */
package app.callbacks2;

import com.valnoria.iptvmax.model.ContentItem;

public final class ContentItemType extends com.google.gson.reflect.TypeToken<ContentItem> {
}
