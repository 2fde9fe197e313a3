/*
 * Switches its own content among a load-error, a loading and a network-error state by removing all
 * children and inflating a two- or three-line layout each time. Every state first stops the icon
 * animation, and icon and title always point at views from the latest inflation. The error states
 * install a click handler that shows loading, waits 500 ms on a Handler, then calls the caller's
 * listener. Loading clears the click handler, so taps while loading do nothing.
 */
package com.baidu.spil.ai.assistant.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class HintView extends LinearLayout {
	private ImageView icon;
	private ObjectAnimator iconAnimator;
	private TextView title;
	private TextView description;

	public HintView(Context context) {
		super(context, null);
	}

	public HintView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public HintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void showLoadError(final Context context, final OnClickListener listener) {
		if (context == null) {
			return;
		}
		setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				showLoading(context);
				// new Handler() binds to the looper of the thread running onClick, so the delayed
				// call runs on the UI thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onClick(v);
						}
					}
				}, 500L);
			}

		});
		// Must run before removeAllViews, while icon still refers to the view the animator is
		// driving.
		stopIconRotation();
		removeAllViews();
		inflate(context, R.layout.hint_view_two_line, this);

		setIconAndTitle(R.drawable.refresh_icon, context.getString(R.string.load_error_hint));
	}

	public void showLoading(Context context) {
		if (context == null) {
			return;
		}
		setOnClickListener(null);
		stopIconRotation();
		removeAllViews();
		inflate(context, R.layout.hint_view_two_line, this);
		setIconAndTitle(R.drawable.alarm_loading_icon, context.getString(R.string.alarm_loading_hint));
		startIconRotation();
	}

	public void showNetworkError(final Context context, final OnClickListener listener) {
		if (context == null) {
			return;
		}
		setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				showLoading(context);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onClick(v);
						}
						// After the listener returns, the view goes back to the network-error
						// state; any later result from the listener has to replace it.
						showNetworkError(context, listener);
					}
				}, 500L);
			}

		});
		stopIconRotation();
		removeAllViews();
		inflate(context, R.layout.hint_view_three_line, this);
		setIconAndTitle(R.drawable.network_error_icon, context.getString(R.string.network_error_title));
		description = ((TextView) findViewById(R.id.tv_desc));
		description.setText(getContext().getString(R.string.network_error_desc));
	}

	public void startIconRotation() {
		if (icon == null) {
			return;
		}
		// One full turn every 2000 ms at constant speed, repeated without end (-1 is an infinite
		// repeat count). Each call replaces the field, so only the newest animator can be stopped
		// through stopIconRotation.
		iconAnimator = ObjectAnimator.ofFloat(icon, "rotation", new float[]{0.0F, 360.0F});
		iconAnimator.setDuration(2000L);
		iconAnimator.setRepeatCount(-1);
		iconAnimator.setInterpolator(new LinearInterpolator());
		iconAnimator.start();
	}

	public void stopIconRotation() {
		// Nothing to do unless an animation is running; otherwise it is cancelled and the icon is
		// turned back upright.
		if ((icon == null) || (iconAnimator == null) || (!iconAnimator.isRunning())) {
			return;
		}
		iconAnimator.cancel();
		icon.setRotation(0.0F);
	}

	private void setIconAndTitle(int drawableId, String content) {
		// The inflated layout must contain iv_icon and tv_title; both fields are looked up again
		// because the previous views were removed.
		icon = ((ImageView) findViewById(R.id.iv_icon));
		title = ((TextView) findViewById(R.id.tv_title));
		icon.setImageDrawable(getResources().getDrawable(drawableId));
		title.setText(content);
	}
}
