// Stand-in for Glide's RequestBuilder: one image request. into(ImageView) shows the placeholder,
// loads and decodes the model on a background thread (http(s) GET, content/file/resource URIs,
// file paths, bitmaps), applies the transformation at the view's size and sets the bitmap on the
// main looper, or the error drawable (else the placeholder) when the load fails. Decoded results
// are kept in a memory cache unless skipMemoryCache(true); there is no disk cache. Only the
// members the app calls.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads here are never cancelled or paused and always end as a still Bitmap, so an animated GIF
 * shows only its first frame, where Glide would animate it.
 */
public final class RequestBuilder {
    private static final int NO_TRANSFORM = 0;
    private static final int CENTER_CROP = 1;
    private static final int CIRCLE_CROP = 2;
    private static final int FIT_CENTER = 3;
    /** Decoded images are sampled down to at most this many pixels a side (or the view size if larger). */
    private static final int MAX_DECODE_SIDE = 2048;

    private final RequestManager manager;
    private Object model;
    private int placeholderId;
    private int errorId;
    private int transform = NO_TRANSFORM;
    private boolean skipMemoryCache;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;

    RequestBuilder(RequestManager manager) {
        this.manager = manager;
    }

    public RequestBuilder load(String url) {
        model = url;
        return this;
    }

    public RequestBuilder load(Uri uri) {
        model = uri;
        return this;
    }

    public RequestBuilder load(Bitmap bitmap) {
        model = bitmap;
        return this;
    }

    public RequestBuilder placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestBuilder error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestBuilder centerCrop() {
        transform = CENTER_CROP;
        return this;
    }

    public RequestBuilder circleCrop() {
        transform = CIRCLE_CROP;
        return this;
    }

    public RequestBuilder fitCenter() {
        transform = FIT_CENTER;
        return this;
    }

    /** Recorded only: the stand-in keeps no disk cache. */
    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return this;
    }

    public RequestBuilder skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    /**
     * There is no main-thread check, unlike Glide's into(), which throws when called off the main
     * thread.
     */
    public void into(ImageView view) {
        Object request = new Object();
        Glide.CURRENT.put(view, request);
        Context context = view.getContext();
        Drawable placeholder = placeholderId != 0 ? context.getDrawable(placeholderId) : null;
        if (model == null) {
            view.setImageDrawable(errorId != 0 ? context.getDrawable(errorId) : placeholder);
            return;
        }
        // Unlike Glide, which waits for layout to learn the size, an unmeasured view with no fixed
        // layout size gives 0 here. Center and fit crops then return the image untransformed, and
        // circle crop uses the image's shorter side.
        int width = targetSize(view.getWidth(), view.getLayoutParams() == null ? 0 : view.getLayoutParams().width);
        int height = targetSize(view.getHeight(), view.getLayoutParams() == null ? 0 : view.getLayoutParams().height);
        String key = model instanceof Bitmap ? null : model + "|" + transform + "|" + width + "x" + height;
        Bitmap cached = key == null || skipMemoryCache ? null : Glide.MEMORY_CACHE.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(placeholder);
        Object source = model;
        int transformation = transform;
        boolean cache = !skipMemoryCache;
        Context appContext = manager.context.getApplicationContext();
        Glide.EXECUTOR.execute(() -> {
            Bitmap result;
            try {
                Bitmap decoded = source instanceof Bitmap ? (Bitmap) source : decode(fetch(appContext, source), Math.max(width, height));
                result = transform(decoded, transformation, width, height);
            } catch (Exception | OutOfMemoryError e) {
                result = null;
            }
            Bitmap bitmap = result;
            Glide.MAIN.post(() -> {
                // An older request for this view still finishes its download and decode, but its
                // bitmap is dropped here and never cached, where Glide would cancel it.
                if (Glide.CURRENT.get(view) != request) return;
                if (bitmap != null) {
                    if (cache && key != null) Glide.MEMORY_CACHE.put(key, bitmap);
                    view.setImageBitmap(bitmap);
                } else {
                    view.setImageDrawable(errorId != 0 ? context.getDrawable(errorId) : placeholder);
                }
            });
        });
    }

    private static int targetSize(int measured, int layoutParam) {
        if (measured > 0) return measured;
        return layoutParam > 0 ? layoutParam : 0;
    }

    private static byte[] fetch(Context context, Object model) throws IOException {
        if (model instanceof Uri) return fetchUri(context, (Uri) model);
        String s = (String) model;
        if (s.contains("://")) return fetchUri(context, Uri.parse(s));
        if (s.isEmpty()) throw new IOException("empty model");
        try (InputStream in = new FileInputStream(s)) {
            return readAll(in);
        }
    }

    private static byte[] fetchUri(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) throw new IOException("HTTP " + code + " for " + uri);
                try (InputStream in = connection.getInputStream()) {
                    return readAll(in);
                }
            } finally {
                connection.disconnect();
            }
        }
        InputStream stream = "file".equals(scheme)
                ? new FileInputStream(new File(uri.getPath()))
                : context.getContentResolver().openInputStream(uri);
        if (stream == null) throw new IOException("no stream for " + uri);
        try (InputStream in = stream) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Bitmap decode(byte[] data, int targetSide) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int limit = Math.max(MAX_DECODE_SIDE, targetSide);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= limit) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) throw new IOException("cannot decode image");
        return bitmap;
    }

    private static Bitmap transform(Bitmap source, int transformation, int width, int height) {
        switch (transformation) {
            case CENTER_CROP:
                return width > 0 && height > 0 ? centerCrop(source, width, height) : source;
            case FIT_CENTER:
                if (width <= 0 || height <= 0) return source;
                float scale = Math.min(width / (float) source.getWidth(), height / (float) source.getHeight());
                return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                        Math.max(1, Math.round(source.getHeight() * scale)), true);
            case CIRCLE_CROP:
                int size = width > 0 && height > 0 ? Math.min(width, height) : Math.min(source.getWidth(), source.getHeight());
                Bitmap square = centerCrop(source, size, size);
                Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
                return circle;
            default:
                return source;
        }
    }

    private static Bitmap centerCrop(Bitmap source, int width, int height) {
        if (source.getWidth() == width && source.getHeight() == height) return source;
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
