/*
 * A ListView that asks for its full content height, so it can sit inside another scrolling
 * container without scrolling itself.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在其他滚动布局中时展开显示全部条目的ListView。
 */
public class NestListView extends ListView {
	protected NestListView() {
		super(null);
	}

	public NestListView(Context context) {
		super(context);
	}

	public NestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 1073741823 is 2^30 - 1, the largest size the 30-bit size field of a MeasureSpec holds;
		// under AT_MOST the list measures every row.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(1073741823, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
