/*
 * Shows alarm status hints by replacing its children with a freshly inflated two- or three-line
 * layout: load error, loading, network error, or a caller-supplied icon and title with an optional
 * query line. Each state stops the icon animation, removes all views and inflates, then binds
 * icon, title and query views through bindContent. The error states set a click handler that shows
 * loading and calls the caller's listener 500 ms later; the other states clear the handler. A top
 * margin set with setTVMarginTop is applied to the title at the next bind.
 */
package com.baidu.spil.ai.assistant.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.Utils;

/**
 * 该view用来显示闹钟相关的状态提示。
 */
public class HintViewAlarm extends LinearLayout {

	private ImageView icon;
	private ObjectAnimator iconAnimator;
	private TextView title;
	private TextView description;
	private TextView queryText;//显示搜索内容
	/**
	 * Title top margin in pixels, written on every bind; 0 until setTVMarginTop is called.
	 */
	private int titleMarginTop = 0;

	public HintViewAlarm(Context context) {
		super(context, null);
	}

	public HintViewAlarm(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public HintViewAlarm(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void showLoadError(final Context context, final OnClickListener listener) {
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
					}
				}, 500L);
			}

		});
		stopIconRotation();
		removeAllViews();
		inflate(context, R.layout.hint_view_two_line, this);

		bindContent(R.drawable.refresh_icon, context.getString(R.string.load_error_hint), null);

	}

	/**
	 * Two-line hint with no click handling; a non-empty queryContent also switches the title to
	 * the small grey style and shows the query line.
	 */
	public void showHint(Context context, int iconId, String titleTxt, String queryContent) {
		if (context == null) {
			return;
		}
		setOnClickListener(null);
		stopIconRotation();
		removeAllViews();
		inflate(context, R.layout.hint_view_two_line, this);
		bindContent(iconId, titleTxt, queryContent);
	}

	public void showLoading(Context context) {
		if (context == null) {
			return;
		}
		setOnClickListener(null);
		stopIconRotation();
		removeAllViews();
		inflate(context, R.layout.hint_view_two_line, this);
		bindContent(R.drawable.alarm_loading_icon, context.getString(R.string.alarm_loading_hint), null);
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
						// Returns to the network-error state once the listener has run.
						showNetworkError(context, listener);
					}
				}, 500L);
			}

		});
		stopIconRotation();
		removeAllViews();
		inflate(context, R.layout.hint_view_three_line, this);
		bindContent(R.drawable.network_error_icon, context.getString(R.string.network_error_title), null);
		description = ((TextView) findViewById(R.id.tv_desc));
		description.setText(getContext().getString(R.string.network_error_desc));
	}

	public void startIconRotation() {
		if (icon == null) {
			return;
		}
		// One turn every 2000 ms, repeated without end, at constant speed; each call replaces the
		// stored animator.
		iconAnimator = ObjectAnimator.ofFloat(icon, "rotation", new float[]{0.0F, 360.0F});
		iconAnimator.setDuration(2000L);
		iconAnimator.setRepeatCount(-1);
		iconAnimator.setInterpolator(new LinearInterpolator());
		iconAnimator.start();
	}

	public void stopIconRotation() {
		if ((icon == null) || (iconAnimator == null) || (!iconAnimator.isRunning())) {
			return;
		}
		iconAnimator.cancel();
		icon.setRotation(0.0F);
	}

	public void setTVMarginTop(float margin) {
		// Only stores the Utils.dip2px result for the given margin; the current title is unchanged
		// until a later show call binds content.
		titleMarginTop = Utils.dip2px(getContext(), margin);
	}

	private void bindContent(int drawableId, String content, String queryContent) {
		icon = ((ImageView) findViewById(R.id.iv_icon));
		title = ((TextView) findViewById(R.id.tv_title));
		queryText = (TextView) findViewById(R.id.alarm_query_text);
		//设置标题的上边距
		LayoutParams lp = (LayoutParams) title.getLayoutParams();
		lp.topMargin = titleMarginTop;
		icon.setImageDrawable(getResources().getDrawable(drawableId));
		title.setText(content);
		// queryText is null in a layout without alarm_query_text. When no query is given, the
		// query view keeps the visibility its layout declares.
		if (!TextUtils.isEmpty(queryContent) && queryText != null) {
			title.setLayoutParams(lp);
			// 14 is in scaled pixels, the default unit of setTextSize(float).
			title.setTextSize(14);
			title.setTextColor(Color.parseColor("#999999"));
			queryText.setVisibility(VISIBLE);
			queryText.setText(queryContent);
		}
	}

}
