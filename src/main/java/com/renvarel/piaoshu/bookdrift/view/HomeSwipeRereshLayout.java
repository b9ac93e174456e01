/*
 * A pull-to-refresh container that passes clearly horizontal drags on to a child such as a
 * ViewPager instead of claiming them. It also watches its first child ListView to drive two search
 * bars. The ListView is looked up on each layout until one is found, and it then gets this class
 * as its scroll listener. As the list header scrolls away, the short bar fades out and the long
 * bar animates in, and the reverse happens when the header returns. setSearchBar must supply both
 * bars and the pager height before any scroll arrives.
 */
package com.renvarel.piaoshu.bookdrift.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class HomeSwipeRereshLayout extends SwipeRefreshLayout implements android.widget.AbsListView.OnScrollListener {

	public boolean isLoading = false;
	private boolean mIsVpDragger;// 是否拖拽viewpager
	private int startX = 0;
	private int startY = 0;
	private int mTouchSlop;// 竖直上的左右滑动，最小距离
	
	private ListView mListView;
	private LinearLayout short_search;
	private LinearLayout long_search;
	private int pager_height;// 轮播图的高度
	private boolean isInVisible;
	private boolean isVisible;// 长条搜索框是否显示

	
	public HomeSwipeRereshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The slop is doubled, so a drag must move twice the usual distance before it counts as
		// horizontal.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
	}

	public HomeSwipeRereshLayout(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
		super.onLayout(isChanged, left, top, right, bottom);
		if (mListView == null) {
			findListView();
		}
	}

	// 获取listview
	private void findListView() {
		int childCount = getChildCount();
		if (childCount > 0) {
			if (getChildAt(0) instanceof ListView) {
				mListView = (ListView) getChildAt(0);
				mListView.setOnScrollListener(this);
			}
		}

	}

	// 横向滑动超过阈值时不拦截，交给viewpager处理，其余情况按默认逻辑拦截
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.d("MotionEvent_TouchEvent", "onInterceptTouchEvent");
		boolean result = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) ev.getY();
				startX = (int) ev.getX();
				mIsVpDragger = false;
				result = super.onInterceptTouchEvent(ev);
				break;
	
			case MotionEvent.ACTION_MOVE:
				// Once a gesture is judged horizontal, every later MOVE returns false until DOWN,
				// UP or CANCEL resets the flag. For example, with slop 32, dx 40 and dy 10 mark
				// the gesture horizontal, while dx 40 and dy 50 leave the decision to
				// SwipeRefreshLayout.
				if (mIsVpDragger == false) {// 如果已经拖拽viewpager,就不在判断.
					float endY = ev.getY();
					float endX = ev.getX();
					float distanceX = Math.abs(endX - startX);
					float distanceY = Math.abs(endY - startY);
					if (distanceX > mTouchSlop && distanceX > distanceY) {// 横向距离大于最小滑动距离且大于纵向距离
						mIsVpDragger = true;
					} else {
						result = super.onInterceptTouchEvent(ev);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				mIsVpDragger = false;
				result = super.onInterceptTouchEvent(ev);
				break;
			case MotionEvent.ACTION_CANCEL:
				mIsVpDragger = false;
				result = super.onInterceptTouchEvent(ev);
				break;
			default:
				result = super.onInterceptTouchEvent(ev);
				break;
		}
		return result;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	
	/**
	 * 根据listview的滚动改变搜索框显示状态
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View header = view.getChildAt(0);
		int headertop = header.getTop();
		float alpha = 1.0f;
		Log.d("headerTop", headertop + "---" + pager_height);
		// Alpha is how far the header has scrolled, as a fraction of the pager height. A header
		// top of -150 with a height of 300 gives 0.5, so the short bar is half faded. When the
		// first item is off screen, alpha is taken as 1.
		if(firstVisibleItem == 0 || !isVisible) {
			alpha = firstVisibleItem == 0 ? 1.0f * Math.abs(headertop) / pager_height : 1.0f;
			
			short_search.setAlpha(1 - alpha);
			Log.d("scale", alpha+"");
			// isVisible and isInVisible are set in opposite pairs, so each fade starts once per
			// crossing of alpha 1 rather than on every scroll callback.
			if(alpha >= 1 && !isVisible) {
				isVisible = true;
				isInVisible = false;
				long_search.setVisibility(View.VISIBLE);
				long_search.setEnabled(true);
				// 长条搜索框动画显示
				ObjectAnimator inAanimator = ObjectAnimator.ofFloat(long_search, "alpha", 0.0F, 1.0F);
				inAanimator.setDuration(400);
				inAanimator.start();
			}
			
			if(alpha < 1 && !isInVisible) {
				isInVisible = true;
				isVisible = false;
				ObjectAnimator outAnimator = ObjectAnimator.ofFloat(long_search, "alpha", 1.0F, 0.0F);
				outAnimator.setDuration(400);
				outAnimator.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						// Hides the long bar only if no fade-in started while this fade-out ran.
						if(!isVisible) {
							long_search.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {
						
					}
				});
				outAnimator.start();
				
			}
		}
	}
	
	/**
	 * 设置搜索框
	 * @param short_search	短条搜索框
	 * @param long_search	长条搜索框（放大缩小动画）
	 * @param pager_height	轮播图的高度
	 */
	public void setSearchBar(LinearLayout short_search, LinearLayout long_search, int pager_height) {
		this.short_search = short_search;
		this.long_search = long_search;
		this.pager_height = pager_height;
	}
}
