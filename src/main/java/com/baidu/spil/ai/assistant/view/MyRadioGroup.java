/*
 * A RadioGroup that also makes RadioButtons wrapped one level deep in LinearLayout children
 * mutually exclusive. When such a LinearLayout is added, each RadioButton already inside it gets a
 * touch listener. The listener checks that button, unchecks every other RadioButton found directly
 * or one level down, and calls the stored listener. Direct RadioButton children keep RadioGroup's
 * own handling.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 支持RadioButton嵌套在LinearLayout中的RadioGroup。
 */
public class MyRadioGroup extends RadioGroup {
	private OnCheckedChangeListener checkedChangeListener;

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		// The listener is kept here for the touch path below and also given to RadioGroup,
		// which reports changes of direct children.
		checkedChangeListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {

		if (child instanceof LinearLayout) {
			// Only buttons inside the layout at this moment are wired; buttons added to it later,
			// or nested deeper, get no touch listener.
			int linearLayoutChildNumber = ((LinearLayout) child).getChildCount();
			for (int j = 0; j < linearLayoutChildNumber; j++) {
				View v = ((LinearLayout) child).getChildAt(j);
				if (v instanceof RadioButton) {
					final RadioButton radioButton = (RadioButton) v;
					radioButton.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Coordinates are relative to the button, so values within 0..width
							// and 0..height mean the finger was lifted inside it. Down, move and
							// cancel events return here too, so the button's own click handling
							// never sees them.
							if (event.getActionMasked() != MotionEvent.ACTION_UP
									|| event.getX() < 0 || event.getY() < 0
									|| event.getX() > v.getWidth() || event.getY() > v.getHeight()) {
								return true;
							}
							// 选中当前按钮，取消其他按钮并通知监听器
							radioButton.setChecked(true);
							uncheckOthers(radioButton);
							if (null != checkedChangeListener) {
								checkedChangeListener.onCheckedChanged(MyRadioGroup.this, radioButton.getId());
							}
							// This consumes every touch event; checking happens only when the
							// gesture ends inside the button, and the listener is called once.
							return true;  // 消费该触摸事件
						}
					});
				}
			}
		}

		super.addView(child, index, params);
	}

	private void uncheckOthers(RadioButton rb) {
		// Walks the same two levels that the touch path wires; buttons nested deeper keep their
		// checked state.
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View item = this.getChildAt(i);

			if (item instanceof RadioButton) {
				if (item != rb) {
					((RadioButton) item).setChecked(false);
				}
			} else if (item instanceof LinearLayout) {
				int linearLayoutChildNumber = ((LinearLayout) item).getChildCount();
				for (int j = 0; j < linearLayoutChildNumber; j++) {
					View v = ((LinearLayout) item).getChildAt(j);
					if (v instanceof RadioButton) {
						if (v != rb) {
							((RadioButton) v).setChecked(false);
						}
					}
				}
			}
		}
	}
}
