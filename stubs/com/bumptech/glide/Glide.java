// Stand-in for Glide's entry point: Glide.with(context or view) gives a RequestManager whose
// requests really load images (http(s) GET, content/file URIs, files, bitmaps), decode them on a
// background thread and set them into the ImageView on the main looper. Only the members the app
// calls.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "glide-standin");
        t.setDaemon(true);
        return t;
    });
    /** Decoded, transformed bitmaps by request key, limited to 32 MB. */
    static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The request each view shows or waits for; a newer request or clear() replaces it. */
    static final Map<ImageView, Object> CURRENT = new WeakHashMap<>();

    private Glide() {}

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static RequestManager with(View view) {
        return new RequestManager(view.getContext());
    }
}
