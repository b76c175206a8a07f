/*
 * Caches decoded bitmaps in memory by URL for the image loader, dropping the least recently used
 * first.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Memory cache for ImageLoader, bounded to 1/8 of the heap. */
public class BitmapCache implements ImageLoader.ImageCache {
    /**
     * The budget is in bytes: a 256 MB heap gives 32 MB, and sizeOf reports bytes, so both sides
     * use one unit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
