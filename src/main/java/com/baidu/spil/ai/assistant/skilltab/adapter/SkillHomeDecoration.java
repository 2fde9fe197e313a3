/*
 * Paints a divider drawable between the items of a RecyclerView laid out vertically or
 * horizontally, without reserving space for it. The constructor loads the drawable and checks the
 * orientation, and on each draw pass onDraw hands off to the method for that orientation.
 */
package com.baidu.spil.ai.assistant.skilltab.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.spil.ai.assistant.R;

public class SkillHomeDecoration extends RecyclerView.ItemDecoration {
    public static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private Context context;
    private int orientation;

    public SkillHomeDecoration(Context context, int orientation) {
        this.context = context;
        // Loads the divider from the app's own skill_home_divider drawable, not from the theme's
        // listDivider.
        divider = context.getResources().getDrawable(R.drawable.skill_home_divider);
        setOrientation(orientation);
    }

    /**
     * Accepts only the two LinearLayoutManager constants and throws for any other value, so onDraw
     * always sees one of them.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL &&
                orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawHorizontal(c, parent, state);
        } else {
            drawVertical(c, parent, state);
        }
    }

    /**
     * Reserves no space, so the divider is painted in onDraw, beneath the item views, at each
     * child's edge, and it shows only where no item covers it.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    }

    public void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        final int itemCount = state.getItemCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);

            // Skips the first and last adapter positions, and also -1, the value returned for a
            // child with no adapter position; e.g. with 5 items, dividers appear below positions
            // 1, 2 and 3.
            if (position <= 0 || position >= itemCount - 1) {
                // 第一个和最后一个
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The divider starts just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Unlike drawVertical, this draws a divider right of every visible child, including the first
     * and last.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
