/*
 * Handles an image download: decodes the response into a Bitmap sized for the target view and
 * stores it in the loader's cache when caching is on. It then shows the bitmap, or the error
 * resource when the request fails or decoding yields null. All fields must be set before the call
 * runs.
 */
package com.baidu.duer.net.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

class ImageLoaderCallback extends Callback{
    boolean cacheEnabled;
    int errorResId;
    ImageView imageView;
    ImageLoder loader;
    String url;

    @Override
    public Object parseNetworkResponse(Response okHttpResponse) throws Exception {
        Bitmap bitmap = loader.decodeBitmap(okHttpResponse, imageView,url);
        if (cacheEnabled && bitmap!=null) {
            loader.cache.put(url, bitmap);
        }
        return bitmap;
    }

    @Override
    public void onError(Call call, Exception e) {
        imageView.setImageResource(errorResId);
    }

    @Override
    public void onResponse(Object result) {
        if (result == null) {
            imageView.setImageResource(errorResId);
            return;
        }
        Bitmap bitmap = (Bitmap) result;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(errorResId);
        }
    }
}
