// Stand-in for Glide's DiskCacheStrategy: the stand-in Glide keeps no disk cache, so a request
// only records the strategy; NONE is what the app passes.
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy();
    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy();

    private DiskCacheStrategy() {}
}
