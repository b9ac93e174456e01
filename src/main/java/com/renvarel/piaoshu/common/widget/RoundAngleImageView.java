/*
 * ImageView that clips its drawing to a rounded rectangle covering the whole view, with an 8dp
 * corner radius converted to pixels in the constructor.
 */
package com.renvarel.piaoshu.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundAngleImageView extends ImageView {

	private float roundRadius;
	/**
	 * The path and rect are reused across onDraw calls, and onDraw rebuilds them from the current
	 * size each time.
	 */
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		roundRadius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
		// save and restore limit the rounded clip to the image drawn by super.onDraw.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
