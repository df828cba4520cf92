// Stand-in for Glide's RequestManager: starts request builders and clears views; only the members
// the app calls.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

public final class RequestManager {
    final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(this).load(url);
    }

    public RequestBuilder load(Uri uri) {
        return new RequestBuilder(this).load(uri);
    }

    public RequestBuilder load(Bitmap bitmap) {
        return new RequestBuilder(this).load(bitmap);
    }

    /** The stand-in shows a GIF's first frame; it does not animate. */
    public RequestBuilder asGif() {
        return new RequestBuilder(this);
    }

    /** Cancels the view's pending load and clears the image it shows. */
    public void clear(View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Glide.CURRENT.remove(imageView);
            imageView.setImageDrawable(null);
        }
    }
}
