/*
 * Singleton that tunes Universal Image Loader behaviour for lists: it can pause image loading
 * while a list scrolls or flings, and it holds a loading listener that fades each image URI in the
 * first time it is shown in a visible view. Display options enable memory and disk caching and
 * honour EXIF orientation.
 */
package com.baidu.duer.libcore.module.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageHelper {
    public enum ImageType {
        Normal,
        Circle,
        RoundRectangle,
    }

    private static volatile ImageHelper instance = null;
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    protected AnimateFirstDisplayListener displayListener = new AnimateFirstDisplayListener();

    public static ImageHelper getInstance() {
        if (instance == null) {
            synchronized (ImageHelper.class) {
                if (instance == null) {
                    instance = new ImageHelper();
                }
            }
        }
        return instance;
    }

    private ImageHelper() {
    }

    public void pauseOnScroll(AbsListView absListView, AbsListView.OnScrollListener onScrollListener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The caller's own scroll listener is wrapped and still receives every event; the two true
        // flags pause loading during scroll and during fling.
        absListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true, onScrollListener));
        // Resumes the loader in case an earlier pause left it stopped.
        imageLoader.resume();
    }

    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * One entry per distinct URI that has been faded in; wrapped as a synchronized list.
         */
        final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The listener expects ImageView targets, as this cast requires.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImageUris.contains(imageUri);
                if (imageView.getVisibility() == View.VISIBLE && firstDisplay) {
                    // A 500 ms fade; the URI is recorded only when the fade runs, so an image
                    // first loaded while hidden still fades in on a later visible load.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImageUris.add(imageUri);
                }
            }
        }
    }
}
