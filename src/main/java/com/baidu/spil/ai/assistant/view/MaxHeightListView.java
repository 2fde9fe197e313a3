/*
 * A ListView whose measured height is capped at a maximum read from XML. The cap works by
 * shrinking the size in the incoming height spec while keeping the spec's mode.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.LogUtil;

public class MaxHeightListView extends ListView {
	private int maxHeight;

	public MaxHeightListView(Context context) {
		super(context, null);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initMaxHeight(attrs);
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initMaxHeight(attrs);
	}

	private void initMaxHeight(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MaxHeightListView);
			// If attrs exist but lack the attribute, the default Integer.MAX_VALUE never caps
			// anything; with no attrs at all, 0 also disables the cap.
			maxHeight = array.getDimensionPixelSize(0, Integer.MAX_VALUE);
			array.recycle();
		} else {
			maxHeight = 0;
		}
		LogUtil.logError("ListViewMaxHeight", "maxHeight = " + maxHeight);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Example: with maxHeight 300 px, AT_MOST 800 becomes AT_MOST 300 and EXACTLY 800 becomes
		// EXACTLY 300. A spec already at or below the cap passes through unchanged.
		if (maxHeight > 0 && maxHeight < selfHeight) {
			int measureMode = MeasureSpec.getMode(heightMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, measureMode);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
