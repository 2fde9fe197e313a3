/*
 * Bitmap cache keyed by URL: put stores each bitmap in a memory LRU, and the LRU's entryRemoved
 * hook moves bitmaps pushed out for size into a concurrent map of soft references, which the
 * garbage collector may clear under memory pressure.
 */
package com.baidu.duer.net.image.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two-level bitmap cache: a memory LRU of an eighth of the heap, and soft references to what the
 * LRU evicted.
 */
public class DoubleCache implements ImageCache {
    private final Map<String, SoftReference<Bitmap>> evicted = new ConcurrentHashMap<>();
    /**
     * Capacity is in kilobytes: a 256 MB max heap gives 268435456 / 1024 / 8 = 32768 KB.
     */
    private final LruCache<String, Bitmap> memory =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Must use the same kilobyte unit as the capacity, or the limit is off.
                    return value.getByteCount() / 1024;
                }

                @Override
                protected void entryRemoved(boolean evict, String key, Bitmap oldValue, Bitmap newValue) {
                    // evict is false when put replaces an entry or it is removed, so only size
                    // evictions are kept.
                    if (evict) {
                        evicted.put(key, new SoftReference<>(oldValue));
                    }
                }
            };

    @Override
    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            memory.put(url, bitmap);
            // Drops any older soft copy, so the fresh bitmap is the only one held.
            evicted.remove(url);
        }
    }
}
