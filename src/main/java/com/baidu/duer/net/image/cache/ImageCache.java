package com.baidu.duer.net.image.cache;

import android.graphics.Bitmap;

/**
 * Bitmap cache keyed by image url.
 */
public interface ImageCache {
    void put(String url, Bitmap bitmap);
}
