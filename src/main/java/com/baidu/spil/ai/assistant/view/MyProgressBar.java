/*
 * Draws a circular progress ring, with an optional bitmap centred inside it. onDraw first draws
 * the bitmap, then a full grey track circle, then a coloured arc that starts at the top and sweeps
 * progress / maxProgress of a full turn. The only constructor takes a Context, so the view can be
 * created only from code.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.Utils;

public class MyProgressBar extends View {

	/**
	 * 底色
	 */
	private static final int defaultTrackColor = Color.parseColor("#FFC7C7C7");

	/**
	 * Read from the application instance when the class loads, so ASApplication must already exist
	 * before this class is first used.
	 */
	private static final int defaultProgressColor = ASApplication.getInstance().getResources().getColor(R.color.common_blue);

	/**
	 * 原图
	 */
	private Bitmap image;
	/**
	 * 画笔的宽度
	 */
	private int strokeWidth;
	/**
	 * 底色
	 */
	private int trackColor = defaultTrackColor;
	/**
	 * 进度条颜色
	 */
	private int progressColor = defaultProgressColor;
	/**
	 * 画笔
	 */
	private Paint paint;
	/**
	 * 当前进度
	 */
	private int progress = 0;
	/**
	 * 最大刻度
	 */
	private int maxProgress;

	/**
	 * Reused on every onDraw, so no rectangle is allocated per frame.
	 */
	private RectF bounds;

	public MyProgressBar(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		bounds = new RectF();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// 这里是当控件为wrap_content时的处理方式
		if (heightMode == MeasureSpec.AT_MOST && widthMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(200, 200);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(widthSize, widthSize);
		} else if (widthMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(heightSize, heightSize);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		//半径
		int r = (Math.min(width, height) - strokeWidth) / 2;
		//图片原图
		if (image != null) {
			int imgW = image.getWidth();
			int imgH = image.getHeight();
			// Offsets centre the bitmap; an image larger than the view gets negative offsets and
			// is cropped equally on both sides.
			int cw = (width - imgW) / 2;
			int ch = (height - imgH) / 2;
			canvas.drawBitmap(image, cw, ch, paint);
		}

		paint.setStrokeWidth(strokeWidth);
		//底色
		paint.setColor(trackColor);
		bounds.set(width / 2 - r, height / 2 - r, width / 2 + r, height / 2 + r);
		canvas.drawArc(bounds, 0, 360, false, paint);
		//进度条
		paint.setColor(progressColor);
		// Sweeps clockwise from -90 degrees (12 o'clock); progress 30 of 120 gives 90 degrees.
		// maxProgress starts at 0 and must be set to a positive value first.
		canvas.drawArc(bounds, -90, 360 * (1.0f * progress / maxProgress), false, paint);
	}


	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate lets callers update from a non-UI thread. setMaxProgress does not redraw,
		// so set it before the progress.
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}


	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * 设置中间显示的图片
	 *
	 * @param sloganDrawable 要显示的图片
	 */
	public void setImage(Drawable sloganDrawable) {
		if (null != sloganDrawable) {
			image = Utils.drawableToBitmap(sloganDrawable);
			postInvalidate();
		}
	}
}
