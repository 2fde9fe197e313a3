/*
 * A row with a title and an optional description, read from XML attributes and shown in an
 * info_item_view layout inflated into this view. Attributes are read before inflation, so
 * initViews can fill or hide the text views at once. The one-argument constructor leaves both
 * strings null, which gives an empty title and a hidden description.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class InfoItemView extends RelativeLayout {
	private String title;
	private String description;
	private TextView titleView;
	private TextView descriptionView;

	public InfoItemView(Context context) {
		super(context);
		initViews();
	}

	public InfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The one-argument constructor skips reading attributes but still inflates the layout.
		readAttributes(context, attrs);    // 读取自定义属性
		initViews();
	}

	public InfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
		initViews();
	}

	/**
	 * 绑定布局文件定义的属性
	 *
	 * @param context control context
	 * @param attrs   布局属性
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.InfoItemView);
		// Styleable indices: 1 holds the title and 0 the description.
		title = array.getString(1);
		description = array.getString(0);
		array.recycle();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.info_item_view, this, true);
		titleView = ((TextView) view.findViewById(R.id.item_title));
		descriptionView = ((TextView) view.findViewById(R.id.item_description));

		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			// An empty title is shown as empty text, so the title view stays visible.
			titleView.setText("");
		}

		if (!TextUtils.isEmpty(description)) {
			descriptionView.setText(description);
		} else {
			// An empty description hides the row. setDescription shows it again.
			descriptionView.setVisibility(View.GONE);
		}
	}

	/**
	 * Any string, empty included, makes the description visible again; every constructor has
	 * already created descriptionView.
	 */
	public void setDescription(String description) {
		descriptionView.setText(description);
		descriptionView.setVisibility(View.VISIBLE);
	}

}
