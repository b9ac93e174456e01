/*
 * getItemOffsets reserves a gap of dividerSize to the right of and below each item. onDraw fills
 * those gaps with the grey paint beneath the children. Layout managers other than a grid count as
 * one column, so only the bottom gaps remain.
 */
package com.renvarel.piaoshu.discovery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvarel.piaoshu.common.util.ScreenUtils;

/**
 * 网格列表的分隔线：每项的右边和下边各画一条 1dp 的浅灰线
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
	private Paint paint = new Paint();
	private int dividerSize;

	public DividerGridItemDecoration(Context context) {
		paint.setColor(0xffe5e5e5);
		// The line thickness in pixels, used both for the gaps and for the drawn rectangles.
		dividerSize = ScreenUtils.dip2px(context, 1);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int spanCount = 1;
		if (parent.getLayoutManager() instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
		}
		// With 3 columns, positions 2, 5 and 8 give (position + 1) % 3 == 0 and get no right gap.
		int position = parent.getChildAdapterPosition(view);
		// 最后一列不留右边线
		outRect.set(0, 0, (position + 1) % spanCount == 0 ? 0 : dividerSize, dividerSize);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// Coordinates are the child's current bounds, so the lines follow the items as they
			// scroll.
			int right = child.getRight();
			int bottom = child.getBottom();
			// 下边线
			c.drawRect(child.getLeft(), bottom, right + dividerSize, bottom + dividerSize, paint);
			// 右边线
			c.drawRect(right, child.getTop(), right + dividerSize, bottom, paint);
		}
	}
}
