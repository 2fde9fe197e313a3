/*
 * Decodes an image response into a Bitmap scaled down to its ImageView, with a DoubleCache that
 * ImageLoaderCallback fills with decoded results.
 */
package com.baidu.duer.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.baidu.duer.net.image.cache.DoubleCache;
import com.baidu.duer.net.image.cache.ImageCache;
import com.baidu.duer.net.utils.CloseUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class ImageLoder {
    ImageCache cache;
    public static ImageLoder instance =null;

    public ImageLoder(){
        cache = new DoubleCache();
    }


    final Bitmap decodeBitmap(Response okHttpResponse, ImageView imageView, String url) {
        Bitmap result = null;
        InputStream is =null;
        try {
            is = okHttpResponse.body().byteStream();
            // Reading the bounds consumes the stream, so it has to be rewound, or fetched again,
            // before the real decode.
            int size = ImageUtils.calculateInSampleSize(
                    ImageUtils.getImageSize(is),
                    ImageUtils.getImageViewSize(imageView));
            try {
                is.reset();
            } catch (IOException e) {
                // stream cannot be rewound, fetch the image again
                is = OkHttpUtils.get().url(url).build().execute().body().byteStream();
            }
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            // inSampleSize divides each dimension; for example, 4 turns a 2000x1000 image into
            // about 500x250, which keeps memory in line with the view.
            newOpts.inSampleSize = size;
            result = BitmapFactory.decodeStream(is, null, newOpts);
        } catch (Exception e) {
            // decoding failed, return what was decoded so far
        }finally {
            if(is!=null){
                CloseUtil.closeQuietly(is);
            }
        }
        // A null result, from any failure above, makes ImageLoaderCallback show its error
        // resource.
        return result;
    }
}
