/*
 * Shows one tab per ViewPager page above the pager and keeps them in step with it. setViewPager
 * registers a page listener and builds the tabs; the listener records the scroll position and
 * offset, which onDraw uses to slide an indicator under the tabs, and scrolls the strip to keep
 * the current tab in view. Tab clicks set the pager's page, and text colour changes when a page is
 * selected.
 */
package com.renvarel.piaoshu.bookdrift.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签条：标签取自适配器的页标题，点击标签切换页面，当前页下方绘制指示条
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * ARGB colours for unselected text and for the selected tab and indicator.
	 */
	private static final int TEXT_COLOR = 0xFF333333;
	private static final int SELECTED_COLOR = 0xFF2196F3;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Page left of the visible area and the fraction (0 to 1) scrolled toward the next page;
	 * written by onPageScrolled, read by onDraw.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private Paint indicatorPaint;
	private int indicatorHeight;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// fillViewport stretches the container to the strip's width, so weighted tabs fill it when
		// they fit.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the indicator is never drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		// 2dp indicator height in pixels.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(SELECTED_COLOR);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Adds rather than replaces, so calling setViewPager twice leaves two listeners.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				if (position < tabsContainer.getChildCount()) {
					View tab = tabsContainer.getChildAt(position);
					// Keeps the interpolated tab edge a third of the way from the left. Example:
					// tab left 400, width 200, offset 0.5, strip width 600 gives 400 + 100 - 200 =
					// 300.
					smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
				}
				// Redraws on every scroll step so the indicator follows the finger.
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				// Text colour changes only when a page is selected, not during a drag.
				updateTabStyles(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * 按适配器的页数和页标题重建标签
	 */
	public void notifyDataSetChanged() {
		// Reads pager, so it works only after setViewPager has set it.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A null adapter gives no tabs.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Starts from the pager's page so the indicator and colours match it after a rebuild.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles(currentPosition);
		invalidate();
	}

	private void updateTabStyles(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == selected ? SELECTED_COLOR : TEXT_COLOR);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		// Nothing is drawn in the layout editor or when the position has no tab.
		if (isInEditMode() || count == 0 || currentPosition >= count) {
			return;
		}
		// 指示条在当前标签与下一个标签之间按滑动比例移动
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend toward the next tab: current 0..200, next 200..400, offset 0.25 gives
			// left 50, right 250.
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		int height = getHeight();
		// The bar runs along the bottom edge of the strip, indicatorHeight tall.
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
