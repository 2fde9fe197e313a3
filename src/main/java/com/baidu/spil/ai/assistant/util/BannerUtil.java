/*
 * Configures a Banner carousel with fixed style and indicator settings, auto-play with a delay of
 * 4000, and a Glide-backed image loader that shows a default banner drawable while each image
 * loads.
 */
package com.baidu.spil.ai.assistant.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baidu.spil.ai.assistant.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;

public class BannerUtil {

    public static void setupBanner(Banner bannerView) {
        bannerView.setBannerStyle(1);
        bannerView.setIndicatorGravity(6);
        bannerView.isAutoPlay(true);
        bannerView.setDelayTime(4000);
        bannerView.setImageLoader(new ImageLoader());
    }

    static class ImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            loadImage(context, path, (ImageView) imageView);
        }

        public void loadImage(Context context, Object path, ImageView imageView) {
            try {
                // The context is cast to Activity, so the loader expects an Activity context.
                // Destroyed activities are skipped because Glide rejects them, and any failure,
                // including a failed cast, is only printed.
                if (context != null && !((Activity) context).isDestroyed()) {
                    Glide.with(context).load(path).apply(RequestOptions.placeholderOf(context.getResources().getDrawable(R.drawable.resource_default_banner))).into(imageView);
                } else {
                    LogUtil.logError(TAG, "activity is destroyed or context = null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This field is declared after the nested class but is static, so it is set when BannerUtil
     * loads, before any image load can read it.
     */
    private static String TAG = BannerUtil.class.getSimpleName();

}
