/*
 * When layout has ellipsized the last line, this text view replaces its text with the longest
 * prefix whose width plus "..." fits one line of the padded width. The check runs after every
 * measure, and setting the shortened text starts another pass that repeats the check. Spans are
 * lost because the text is rebuilt from toString.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class EllipsizeTextView extends AppCompatTextView {

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (0 == getLineCount()) {
            return;
        }

        if (null == getLayout()) {
            return;
        }

        int ellipsisCount = getLayout().getEllipsisCount(getLineCount() - 1);

        if (0 == ellipsisCount) {
            return;
        }

        // 处理文本过长的情况
        String text = getText().toString();
        int validWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        // Example: with 200 px of usable width and "..." measuring 15 px, the kept prefix is the
        // longest one up to 185 px wide.
        boolean isTooWide = getPaint().measureText(text + "...") > validWidth;
        while (isTooWide) {
            //Shorten text
            text = text.substring(0, text.length() - 1);
            isTooWide = getPaint().measureText(text + "...") > validWidth;
        }

        setText(text + "...");
    }
}
