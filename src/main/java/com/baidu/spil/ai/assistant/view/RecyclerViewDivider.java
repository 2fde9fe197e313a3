/*
 * Draws dividers between RecyclerView items, either horizontal lines below each item or vertical
 * lines to the right of each item. getItemOffsets reserves dividerSize pixels on that side, and
 * onDraw paints into the reserved gap. The paint uses the theme's listDivider drawable and, when
 * built with the four-argument constructor, also a solid Paint rectangle drawn over it. The first
 * and last adapter positions can be left with no gap or line, and horizontal lines can be inset on
 * the left and right.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description：RecyclerView使用的分割线样式
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Reads the theme's android:listDivider drawable, which is null when the theme defines none;
     * in that case only the paint draws.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private int orientation;
    private Drawable divider;
    private Paint paint;

    /**
     * Gap and line thickness in pixels; 2 unless given to the four-argument constructor.
     */
    private int dividerSize = 2;

    // 忽略最前面的divider
    private boolean skipFirst = false;

    // 忽略最后一个分割线
    private boolean skipLast = false;

    // 分割线左边的填充
    private int leftPadding = 0;

    // 分割线右边的填充
    private int rightPadding = 0;


    public RecyclerViewDivider(Context context, int orientation) {
        // Only LinearLayoutManager.VERTICAL or HORIZONTAL are accepted; any other value throws
        // IllegalArgumentException.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();

    }

    public RecyclerViewDivider(Context context, int orientation, int dividerSize, int color) {
        // Chaining to the two-argument constructor keeps the theme drawable too, so both it and
        // the colored rectangle are drawn.
        this(context, orientation);
        this.dividerSize = dividerSize;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setSkipFirst(boolean skipFirst) {
        this.skipFirst = skipFirst;
    }

    public void setSkipLast(boolean skipLast) {
        this.skipLast = skipLast;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The adapter must be non-null here, since its item count is read for every item.
        int count = parent.getAdapter().getItemCount();

        // 忽略第一个divider
        if (skipFirst && (parent.getChildAdapterPosition(view) == 0)) {
            outRect.set(0, 0, 0, 0);
        } else if (skipLast && (count - 1 == parent.getChildAdapterPosition(view))) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            // HORIZONTAL reserves space below the item and VERTICAL to its right, matching where
            // drawHorizontalDivider and drawVerticalDivider paint.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }


    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // VERTICAL draws vertical lines and anything else horizontal lines, the same split as in
        // getItemOffsets.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVerticalDivider(canvas, parent);
        } else {
            drawHorizontalDivider(canvas, parent);
        }
    }

    private void drawHorizontalDivider(Canvas canvas, RecyclerView parent) {
        // The line spans the parent's inner width minus the extra paddings; for example, width
        // 1080 with no parent padding and paddings of 32 gives left 32 and right 1048.
        int left = parent.getPaddingLeft() + leftPadding;
        int right = parent.getMeasuredWidth() - parent.getPaddingRight() - rightPadding;
        final int childCount = parent.getChildCount();
        // Only attached children are visited, so only items on screen get dividers.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // 忽略第一个divider
            if (skipFirst && (parent.getChildAdapterPosition(child) == 0)) {
                continue;
            }

            // 忽略最后一个分割线
            if (skipLast && (parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1)) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The line starts just below the child's bottom margin; a child ending at 200 with no
            // margin and dividerSize 2 gets a line from 200 to 202.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            if (null != divider) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }

            if (null != paint) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawVerticalDivider(Canvas canvas, RecyclerView parent) {
        // Vertical lines span the parent's full inner height and do not use leftPadding or
        // rightPadding.
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // 忽略第一个divider
            if (skipFirst && (parent.getChildAdapterPosition(child) == 0)) {
                continue;
            }

            // 忽略最后一个分割线
            if (skipLast && (parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1)) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Placed just right of the child's right margin, filling the gap reserved by
            // getItemOffsets.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (null != divider) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }

            if (null != paint) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
