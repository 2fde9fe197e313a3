package com.baidu.duer.net.image;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Sizes for decoding a downloaded image no larger than the view that shows it.
 */
class ImageUtils {

    /**
     * Reads only the bounds of the image; the stream is marked first so it can be reset after.
     */
    static BitmapFactory.Options getImageSize(InputStream is) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (is.markSupported()) {
            is.mark(Integer.MAX_VALUE);
        }
        BitmapFactory.decodeStream(is, null, options);
        return options;
    }

    /**
     * @return {width, height} of the view, from its layout, its params or its max size, else the
     * screen size
     */
    static int[] getImageViewSize(ImageView imageView) {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (width <= 0) {
            width = imageView.getMaxWidth();
        }
        if (height <= 0 && params != null) {
            height = params.height;
        }
        if (height <= 0) {
            height = imageView.getMaxHeight();
        }
        if (width <= 0 || width == Integer.MAX_VALUE) {
            width = imageView.getContext().getResources().getDisplayMetrics().widthPixels;
        }
        if (height <= 0 || height == Integer.MAX_VALUE) {
            height = imageView.getContext().getResources().getDisplayMetrics().heightPixels;
        }
        return new int[]{width, height};
    }

    /**
     * Largest power of two that keeps the decoded image at least as big as the view.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int[] viewSize) {
        int sampleSize = 1;
        if (options.outWidth > viewSize[0] || options.outHeight > viewSize[1]) {
            int halfWidth = options.outWidth / 2;
            int halfHeight = options.outHeight / 2;
            while (halfWidth / sampleSize >= viewSize[0] && halfHeight / sampleSize >= viewSize[1]) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }
}
