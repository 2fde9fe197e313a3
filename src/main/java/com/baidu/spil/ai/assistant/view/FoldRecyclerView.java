/*
 * A RecyclerView that fades in a separate transition view as the list scrolls and reports the fade
 * to an OnTransitionListener. setTransitionView records the view's measured height after its next
 * layout, and setTransitionMaxHeight sets the distance the fade is keyed to. Each constructor
 * installs a scroll listener that adds vertical scroll into scrollY. On each scroll, if the list
 * can scroll far enough, alpha rises from 0 to 1 over the last transitionHeight pixels before
 * remainHeight. That alpha is applied to the view and passed to the listener. With
 * transitionMaxHeight at 0 or below, nothing fades.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.baidu.spil.ai.assistant.util.LogUtil;

public class FoldRecyclerView extends RecyclerView {
    private static final String logTag = FoldRecyclerView.class.getSimpleName();

    /**
     * Fade distance set by the caller; 0 or below turns the fade off.
     */
    private int transitionMaxHeight = 0;
    /**
     * Measured height of the transition view; 0 until its first layout after setTransitionView.
     */
    private int transitionHeight = 0;

    /**
     * Running sum of every dy from onScrolled since construction; it is not reset when the
     * transition view or max height changes.
     */
    private long scrollY = 0;
    private View transitionView;
    private OnTransitionListener transitionListener;

    public FoldRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public FoldRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public FoldRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives children margin-aware layout params built from their XML attributes.
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    public View getTransitionView() {
        return transitionView;
    }

    public void setTransitionView(final View view) {
        this.transitionView = view;

        if (null != view) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            // Waits for a global layout so the measured height is real, then removes itself so
            // later layouts leave transitionHeight unchanged.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    transitionHeight = view.getMeasuredHeight();
                    LogUtil.logDebug(logTag, "transitionHeight = " + transitionHeight);
                    ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public int getTransitionMaxHeight() {
        return transitionMaxHeight;
    }

    public void setTransitionMaxHeight(int transitionMaxHeigth) {
        this.transitionMaxHeight = transitionMaxHeigth;
        LogUtil.logDebug(logTag, "transitionMaxHeight = " + transitionMaxHeigth);
    }

    public OnTransitionListener getFoldShowListner() {
        return transitionListener;
    }

    public void setFoldShowListner(OnTransitionListener foldShowListner) {
        this.transitionListener = foldShowListner;
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                LogUtil.logDebug(logTag, "scrollY = " + scrollY);

                LogUtil.logDebug(logTag, "transitionMaxHeight = " + transitionMaxHeight);
                if (transitionMaxHeight <= 0) {
                    return;
                }

                int offsetSum = computeVerticalScrollRange();
                int ext = computeVerticalScrollExtent();

                // Fades only when the scroll range minus the visible extent reaches
                // transitionMaxHeight minus 1.5 transition heights. For example, with 600 and 100
                // the list needs 450 px of scrollable distance; 3 * transitionHeight / 2 is
                // integer division.
                if (offsetSum - ext >= transitionMaxHeight - 3 * transitionHeight / 2) {
                    // Point at which the view is fully shown: the smaller of the scrollable
                    // distance and transitionMaxHeight - transitionHeight, for example min(1000,
                    // 500) = 500.
                    int remainHeight = Math.min(offsetSum - ext, transitionMaxHeight - transitionHeight);
                    if (Math.abs(scrollY) >= remainHeight) {
                        if (null != transitionView) {
                            transitionView.setAlpha(1);
                        }

                        if (null != transitionListener) {
                            // The listener gets full opacity and the absolute accumulated
                            // distance.
                            transitionListener.onTransition(1, Math.abs(scrollY));
                        }
                    } else {
                        float alpha;

                        // The fade starts one transitionHeight before remainHeight. With 500 and
                        // 100 it begins at 400, so a scrollY of 450 gives alpha 0.5.
                        int fullHeight = remainHeight - transitionHeight;

                        // When remainHeight is under transitionHeight, for example 60 and 100, the
                        // fade starts at 0. Alpha stays below 0.6 until scrollY reaches 60, where
                        // the fully shown branch takes over.
                        if (fullHeight < 0) {
                            fullHeight = 0;
                        }

                        if (Math.abs(scrollY) >= fullHeight) {
                            alpha = (float) (1.0 * (Math.abs(scrollY) - fullHeight) / transitionHeight);
                        } else {
                            alpha = 0;
                        }

                        if (null != transitionListener) {
                            transitionListener.onTransition(alpha, Math.abs(scrollY));
                        }

                        if (null != transitionView) {
                            transitionView.setAlpha(alpha);
                        }
                    }
                }
            }
        });
    }

    public int getScollYDistance() {
        // Uses the RecyclerView's computed scroll offset rather than the scrollY sum.
        return computeVerticalScrollOffset();
    }

    public interface OnTransitionListener {
        void onTransition(float alpha, long distance);
    }
}
