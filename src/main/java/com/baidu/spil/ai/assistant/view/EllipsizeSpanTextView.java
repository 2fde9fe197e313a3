/*
 * After each measure in which the last line is ellipsized, this text view trims the text itself
 * until the text plus "..." fits, then sets the shortened text. If a SpannableStringBuilder was
 * given through setSpannableStringBuilder, it trims that builder in place, which keeps the spans,
 * and allows the width of every permitted line. Otherwise it trims the plain text against the
 * width of one line. Each setText inside onMeasure starts another layout pass.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.baidu.spil.ai.assistant.util.LogUtil;

public class EllipsizeSpanTextView extends AppCompatTextView {
    private static final String logTag = EllipsizeSpanTextView.class.getSimpleName();

    private SpannableStringBuilder fullText;

    public EllipsizeSpanTextView(Context context) {
        super(context);
    }

    public EllipsizeSpanTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeSpanTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        LogUtil.logDebug(logTag, "onMeasure");

        // With no lines or no layout yet, nothing has been laid out to check.
        if (0 == getLineCount()) {
            LogUtil.logDebug(logTag, "getLineCount = 0");
            return;
        }

        if (null == getLayout()) {
            LogUtil.logDebug(logTag, "getLayout = null");
            return;
        }

        LogUtil.logDebug(logTag, "getLineCount = " + getLineCount());
        // Number of characters elided on the last line; 0 means the text already fits and is left
        // unchanged.
        int ellipsisCount = getLayout().getEllipsisCount(getLineCount() - 1);

        if (0 == ellipsisCount) {
            LogUtil.logDebug(logTag, "ellipsisCount = 0");
            return;
        }

        if (null != fullText) {
            String text = fullText.toString();
            int validWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

            // The budget is one line's width times maxLines; for example, a padded width of 300 px
            // and 2 lines allow 600 px. Each pass takes a prefix of the unchanged fullText that is
            // one character shorter.
            boolean isTooWide = getPaint().measureText(text + "...") > validWidth * getMaxLines();
            while (isTooWide) {
                //Shorten text
                text = fullText.subSequence(0, text.length() - 1).toString();

                isTooWide = getPaint().measureText(text + "...") > validWidth * getMaxLines();
            }

            LogUtil.logDebug(logTag, "content = " + text);
            // Edits the same builder passed to setSpannableStringBuilder, so spans on the kept
            // characters survive. The delete starts at text.length() - 1, never below 0, so each
            // pass keeps fewer characters and the passes end.
            fullText = fullText.delete(Math.max(text.length() - 1, 0), fullText.length());
            fullText = fullText.append("...");
            setText(fullText);
        } else {
            // 处理文本过长的情况
            String text = getText().toString();
            int validWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

            // Plain text is allowed a single line of width, so a multi-line view trims it to about
            // one line of content.
            boolean isTooWide = getPaint().measureText(text + "...") > validWidth;
            while (isTooWide) {
                //Shorten text
                text = text.substring(0, text.length() - 1);
                isTooWide = getPaint().measureText(text + "...") > validWidth;
            }

            LogUtil.logDebug(logTag, "content = " + text);
            setText(text + "...");
        }
    }

    /**
     * Keeps the builder itself as fullText because onMeasure later trims it and appends "..." to
     * it.
     */
    public void setSpannableStringBuilder(SpannableStringBuilder builder) {
        fullText = builder;
        setText(fullText);
    }
}
