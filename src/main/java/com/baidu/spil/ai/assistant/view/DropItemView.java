/*
 * Shows a row with a title, a description and an arrow whose direction tells whether the row is
 * dropped open. readAttributes inflates the layout, applies the canDrop, title, description and
 * hide-arrow attributes, and registers the row as its own click listener. When canDrop is true, a
 * click toggles dropState through setDropState, which switches the arrow between up and down and
 * notifies the OnDropListener. setDropStateOnly changes the state and the arrow without notifying.
 * When canDrop is false, the arrow points right and clicks and both state setters do nothing.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class DropItemView extends LinearLayout implements View.OnClickListener {
    private ImageView arrowView; // 箭头

    private TextView descView; // 描述

    /**
     * Whether clicks may toggle the drop state; false also turns the arrow to point right.
     */
    private boolean canDrop = true;

    /**
     * true means the row is dropped open, which the up arrow shows.
     */
    private boolean dropState = false;

    private OnDropListener dropListener;

    /**
     * Inflates the layout with the attributes' defaults.
     */
    public DropItemView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public DropItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DropItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Index order is 0 canDrop, 1 title, 2 description, 3 hide arrow. With null attrs each
        // value takes its default: canDrop true, no texts, arrow shown.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DropItemView);
        canDrop = typedArray.getBoolean(0, true);
        String titleText = typedArray.getString(1);
        String descriptionText = typedArray.getString(2);
        boolean isHideArrow = typedArray.getBoolean(3, false);

        typedArray.recycle();

        // Inflation happens here, after the attributes are read, so each constructor must call
        // readAttributes before any setter touches arrowView or descView.
        LayoutInflater.from(context).inflate(R.layout.alarm_reminder_drop_item, this, true);

        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);

        titleView.setText(titleText);
        descView.setText(descriptionText);

        if (!canDrop) {
            arrowView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
        }

        if (isHideArrow) {
            arrowView.setVisibility(GONE);
            setArrowHidden(true);
        }

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (canDrop) {
            // The new value goes through setDropState, so the arrow and the listener follow it.
            dropState = !dropState;
            setDropState(dropState);
        }
    }

    public void setOnDropListener(OnDropListener listener) {
        this.dropListener = listener;
    }

    public void setCanDrop(boolean canDrop) {
        this.canDrop = canDrop;

        // Enabling shows the down arrow regardless of dropState.
        if (!canDrop) {
            arrowView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
        } else {
            arrowView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
        }
    }

    private void setArrowHidden(boolean isHide) {
        if (isHide) {
            arrowView.setVisibility(View.GONE);

            // The new params pin the description to the right edge, vertically centered with no
            // margins, in the space the arrow left. This requires the description's parent in the
            // layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            descView.setLayoutParams(layoutParams);

            descView.setTextColor(getResources().getColor(R.color.common_text_light_gray));
        }
    }

    /**
     * Same arrow update as setDropState, but the listener is not called.
     */
    public void setDropStateOnly(boolean isDrop) {
        if (canDrop) {
            this.dropState = isDrop;
            if (this.dropState) {
                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
            } else {
                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            }
        }
    }

    public void setDropState(boolean isDrop) {
        if (canDrop) {
            this.dropState = isDrop;
            if (this.dropState) {
                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
            } else {
                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            }

            if (null != dropListener) {
                dropListener.onDropStateChanged(this.dropState);
            }
        }
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    /**
     * Registers this row again as its click listener, for example after a caller has replaced it
     * with setOnClickListener.
     */
    public void bindClick() {
        setOnClickListener(this);
    }

    public interface OnDropListener {
        void onDropStateChanged(boolean isDrop);
    }
}
