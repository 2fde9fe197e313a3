/*
 * Draws the image, then paints a white linear gradient over the whole view in SCREEN blend mode,
 * so the picture fades to white toward the right edge or the bottom. The gradient is built from
 * the bitmap's size when a bitmap arrives through android:src in XML or through setImageDrawable.
 * onDraw only reuses the gradient it finds. orientation and startGradientPercent are read only
 * while the gradient is built, so changing them has no visible effect until another image is set.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 背景渐隐效果实现
 * 支持从左往右和从上往下的调光。
 */
public class GradientImageView extends AppCompatImageView {
	/**
	 * Only 0 (horizontal) and 1 (vertical) build a gradient; any other value leaves the previous
	 * gradient, or none, in place.
	 */
	private int orientation = 0; // 0-left to right; 1-top to down;
	/**
	 * Percentage of the gradient length at which the fade begins; XML without the attribute gets
	 * 80 instead of this 78.
	 */
	private int startGradientPercent = 78;
	private Paint paint;
	private LinearGradient gradient;
	private PorterDuffXfermode xfermode;
	// fill the white color.
	{
		paint = new Paint();
		// SCREEN only lightens: transparent shader pixels leave the image unchanged, while opaque
		// white pixels turn it white.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
	}

	public GradientImageView(Context context) {
		super(context);
	}

	public GradientImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	public GradientImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		LogUtil.logDebug("GradientImageView", "initAttrs");
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientImageView);
		orientation = typedArray.getInt(1, 0);
		startGradientPercent = typedArray.getInt(0, 80);
		// Reads the raw android:src id rather than the drawable and decodes it with BitmapFactory;
		// a resource it cannot decode yields null, and updateGradient then does nothing.
		int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		if (resourceId != 0) {
			InputStream inputStream = this.getResources().openRawResource(resourceId);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} finally {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
			// A src drawable is already applied inside the superclass constructor, before this
			// class's field initializers run and before these attributes are read, so the gradient
			// is rebuilt here with the XML orientation and percent.
			updateGradient(bitmap);
		}
		typedArray.recycle();
	}

	@Override
	public void setImageDrawable(@Nullable Drawable drawable) {
		super.setImageDrawable(drawable);
		LogUtil.logDebug("GradientImageView", "setImageDrawable");
		if (null != drawable) {
			Bitmap bitmap = Utils.drawableToBitmap(drawable);
			updateGradient(bitmap);
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		LogUtil.logDebug("GradientImageView", "setImageResource");
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		LogUtil.logDebug("GradientImageView", "setImageBitmap");
	}


	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setStartGradientPercent(int percent) {
		this.startGradientPercent = percent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setShader(gradient);
		paint.setXfermode(xfermode);
		// Drawn after super.onDraw so the gradient lies over the image; the rectangle spans the
		// view, but the gradient coordinates come from the bitmap's size.
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}

	private void updateGradient(Bitmap bitmap) {
		if (null != bitmap) {
			LogUtil.logDebug("GradientImageView", "width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
			if (orientation == 0) {
				// The stops are 0, p/100 and 1: fully transparent white up to p percent of the
				// bitmap width, then a ramp to opaque white at its right edge, with CLAMP keeping
				// white beyond it. With p = 78 and a 500-pixel-wide bitmap the fade runs from x =
				// 390 to x = 500.
				gradient = new LinearGradient(0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight(),
						new int[]{Color.parseColor("#00ffffff"), Color.parseColor("#00ffffff"), Color.parseColor
								("#ffffffff")},
						new float[]{0, (float) (startGradientPercent * 1.0 / 100), 1},
						Shader.TileMode.CLAMP);
			} else if (orientation == 1) {
				// Same stops along the vertical axis, from y = 0 to the bitmap height.
				gradient = new LinearGradient(bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(),
						new int[]{Color.parseColor("#00ffffff"), Color.parseColor("#00ffffff"), Color.parseColor
								("#ffffffff")},
						new float[]{0, (float) (startGradientPercent * 1.0 / 100), 1},
						Shader.TileMode.CLAMP);
			}
		}
	}
}
