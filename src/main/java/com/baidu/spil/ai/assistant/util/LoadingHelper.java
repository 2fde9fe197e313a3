/*
 * Shows and hides a full-screen loading overlay on an Activity. showLoading adds the overlay when
 * none is found, looks it up by the progress_root id on later calls, and keeps its rotation
 * animator in the view's tag. hideLoading only hides the overlay.
 */
package com.baidu.spil.ai.assistant.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class LoadingHelper {

    public static void showLoading(Activity activity, Integer imgId, String loadingText, boolean isAnim) {
        View view = activity.findViewById(R.id.progress_root);
        if (view == null) {
            view = View.inflate(activity, R.layout.view_progress, null);
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView imageView = (ImageView) view.findViewById(R.id.progress_icon);

            ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
            animator.setDuration(2000);
            // Each turn takes 2000 ms and repeats 100 times after the first, so the spin lasts
            // about 202 seconds in total.
            animator.setRepeatCount(100);
            animator.setInterpolator(new LinearInterpolator());

            view.setTag(animator);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.progress_icon);
        // A null imgId falls back to progress_center_img.
        imageView.setImageResource(imgId != null ? imgId : R.drawable.progress_center_img);
        imageView.setRotation(0);

        ObjectAnimator animator = (ObjectAnimator) view.getTag();
        // Cancelling first and resetting rotation to 0 makes repeated calls restart the spin from
        // the top, or leave the icon still when isAnim is false.
        animator.cancel();
        if (isAnim) {
            animator.start();
        }

        TextView textView = (TextView) view.findViewById(R.id.progress_text);
        textView.setText(loadingText);

        view.setVisibility(View.VISIBLE);
    }

    public static void hideLoading(Activity activity) {
        View view = activity.findViewById(R.id.progress_root);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
