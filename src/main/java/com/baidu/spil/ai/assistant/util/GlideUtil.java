/*
 * Builds Glide request options that clip images to rounded corners, using the common_round_corner
 * dimension in pixels as the radius and a margin of 0.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.Context;

import com.baidu.spil.ai.assistant.R;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideUtil {
    public static RequestOptions getRoundedOptions(Context context) {
        return RequestOptions.bitmapTransform(new RoundedCornersTransformation(context.getResources().getDimensionPixelOffset(R.dimen.common_round_corner), 0));
    }
}
