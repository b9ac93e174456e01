/*
 * An ImageView that paints a blurred shadow into its padding, then draws the image clipped to the
 * area inside the padding. On each draw the shadow is rendered into a new view-sized bitmap, using
 * a Paint shared by all instances.
 */
package com.renvarel.piaoshu.bookdrift.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvarel.piaoshu.R;

/**
 * 自定义有阴影的图片imageview
 *
 */
public class ShadowImageView extends ImageView {

	private static Paint paint = new Paint();
	private Context mContext;
	
	public ShadowImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
	}

	public ShadowImageView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
        paint.setSubpixelText(true); // default false
        paint.setShader(null); // default null
        paint.setDither(true);// default false;
        
		// draw shadow
		Bitmap bitmap = getShadowBitmap(getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(),
				getPaddingRight(), getPaddingBottom());
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
		// draw content
		canvas.save();
		// Clipping keeps the image out of the padding, where the shadow lies.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
				- getPaddingBottom());
		super.onDraw(canvas);
		canvas.restore();

	}

	private Bitmap getShadowBitmap(int width, int height, int paddingLeft, int paddingTop, int paddingRight,
			int paddingBottom) {

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(mContext.getResources().getColor(R.color.image_view_shadow));
		// OUTER blur paints only outside the rectangle, so the shadow shows around its edges. The
		// rectangle's top-left corner is pushed in 2 dp from the padding edge.
		paint.setMaskFilter(new BlurMaskFilter(dp2pixel(4), BlurMaskFilter.Blur.OUTER));
		canvas.drawRect(paddingLeft + dp2pixel(2), paddingTop + dp2pixel(2),
				width - paddingRight, height - paddingBottom, paint);
		return bitmap;
	}

	public int dp2pixel(float dp) {

		// Rounds density times dp, so at density 2.0, 4 dp gives 8 px.
		return Math.round(mContext.getResources().getDisplayMetrics().density * dp);
	}

}
