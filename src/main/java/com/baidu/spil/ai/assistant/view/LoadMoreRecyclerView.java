/*
 * Calls an OnLoadMoreListener when scrolling comes to rest with the last adapter item visible. It
 * gets the last visible position from whichever layout manager is in use, and it fires only if the
 * list holds more items than are currently laid out.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.baidu.spil.ai.assistant.util.LogUtil;

public class LoadMoreRecyclerView extends RecyclerView {

	private OnLoadMoreListener loadMoreListener;

	protected LoadMoreRecyclerView() {
		super(null);
	}

	public LoadMoreRecyclerView(Context context) {
		super(context);
	}

	public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 滚动状态变化时回调
	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);

		if (state == SCROLL_STATE_IDLE) {
			LogUtil.logDebug("LoadMoreRecyclerView", "run in onScrollStateChanged");
			LayoutManager layoutManager = getLayoutManager();

			int lastVisibleItemPosition = 0;
			if (layoutManager instanceof GridLayoutManager) {
				lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
			} else if (layoutManager instanceof StaggeredGridLayoutManager) {
				// A staggered grid reports one last position per span; the largest of them is
				// used.
				int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
				((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
				for (int position : into) {
					lastVisibleItemPosition = (position > lastVisibleItemPosition) ? position : lastVisibleItemPosition;
				}
			} else {
				// Any other layout manager is cast to LinearLayoutManager.
				lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
			}

			// 滑动到末尾时通知加载更多
			if (layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= layoutManager.getItemCount() - 1 &&
					layoutManager.getItemCount() > layoutManager.getChildCount()) {
				if (null != loadMoreListener) {
					loadMoreListener.onLoadMore();
				}
			}
		}
	}

	/**
	 * Only one listener is kept; null stops notifications.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}


	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
