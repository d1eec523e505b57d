/*
 * Caches decoded bitmaps by URL for Volley's ImageLoader, evicting the least recently used entries
 * once their summed size passes a budget counted in kilobytes.
 */
package com.valdavia.voltasuser.support;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache  {

    public static int defaultCacheSize() {
        // Example: a heap limit of 262,144 KB gives a budget of 32,768 KB, an eighth of it.
        final int max_memory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return max_memory / 8;
    }

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int size) {
        super(size);
    }

    // size in kilobytes, matching the unit of defaultCacheSize()
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }


}
