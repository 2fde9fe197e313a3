/*
 * Draws an ImageView's content clipped to a circle and, when a text is set, its first character
 * centred on top in white. The DefaultLength value picks the text size, setText4CircleImage stores
 * the text and redraws, and setImageResource or setImageDrawable clear the text so the new image
 * shows alone.
 */
package com.baidu.speech.spil.sdk.comm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆形头像. The image is drawn clipped to a circle; with setText4CircleImage the first character
 * of the text is drawn over it, e.g. for a contact without a preset label picture. Setting an
 * image clears that text.
 */
public class CircleTextImage extends ImageView {

    /**
     * 头像尺寸档位，决定文字大小
     */
    public enum DefaultLength {
        DEFAULT_WIDTH_BIG(32),
        DEFAULT_WIDTH_NORMAL(22),
        DEFAULT_WIDTH_SMALL(16);

        /**
         * Size in sp, converted to pixels with the current display metrics in setDefaultWidth.
         */
        private final int textSizeSp;

        DefaultLength(int textSizeSp) {
            this.textSizeSp = textSizeSp;
        }
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private String text;

    public CircleTextImage(Context context) {
        this(context, null);
    }

    public CircleTextImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP fills the view, so the circular clip leaves no empty edges inside the
        // circle.
        setScaleType(ScaleType.CENTER_CROP);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setDefaultWidth(DefaultLength.DEFAULT_WIDTH_NORMAL);
    }

    public void setDefaultWidth(DefaultLength length) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, length.textSizeSp,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setText4CircleImage(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        text = null;
        super.setImageResource(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        text = null;
        super.setImageDrawable(drawable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the shorter side: a 100 by 80 view gets radius 40 centred at (50, 40).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to the image, so the text drawn after it is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // ascent is negative, so this centres the glyph box vertically: height 80, ascent -30
            // and descent 8 give baseline 40 + 11 = 51.
            float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text.substring(0, 1), getWidth() / 2f, baseline, textPaint);
        }
    }
}
