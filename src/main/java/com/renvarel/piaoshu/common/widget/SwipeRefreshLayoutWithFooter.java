/*
 * SwipeRefreshLayout that also loads more rows. On layout it finds the first ListView among its
 * descendants and becomes its scroll listener. When a scroll comes to rest on the last row, it
 * turns loading on, adds the footer and calls OnLoadListener.onLoad, and the caller ends the load
 * with setLoading(false), which removes the footer. When a ViewPager is set through setPager, a
 * gesture that first moves sideways past the touch slop is left to the children for the rest of
 * that gesture.
 */
package com.renvarel.piaoshu.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renvarel.piaoshu.R;

/**
 * 下拉刷新、上拉加载更多的布局：内部ListView滑到底部时回调OnLoadListener，加载中显示页脚
 */
public class SwipeRefreshLayoutWithFooter extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	/**
	 * canLoad reads this flag and refuses to start a new load while it is true.
	 */
	public boolean isLoading = false;

	private ListView mListView;
	private View mFooter;
	private OnLoadListener mOnLoadListener;

	private ViewPager mPager;
	private boolean mIsVpDragger;// 是否拖拽viewpager
	private float startX;
	private float startY;
	private int mTouchSlop;

	public SwipeRefreshLayoutWithFooter(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayoutWithFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated without a parent, and attached to the ListView only through setLoading.
		mFooter = LayoutInflater.from(context).inflate(R.layout.footer_with_progressbar, null, false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The search runs on each layout until a ListView is found, and then the list is kept; the
		// scroll listener set here replaces any the list already had.
		if (mListView == null) {
			mListView = findListView(this);
			if (mListView != null) {
				mListView.setOnScrollListener(this);
			}
		}
	}

	// 找到布局里的第一个ListView
	private ListView findListView(ViewGroup group) {
		// The search is depth-first in child order, so a ListView nested inside an earlier child
		// wins over a later sibling list.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView) {
				return (ListView) child;
			}
			if (child instanceof ViewGroup) {
				ListView listView = findListView((ViewGroup) child);
				if (listView != null) {
					return listView;
				}
			}
		}
		return null;
	}

	/**
	 * 加载更多的页脚，列表设置适配器前先addFooterView再移除
	 */
	public View getFooter() {
		return mFooter;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.mOnLoadListener = listener;
	}

	/**
	 * 加载中显示页脚，加载完成移除页脚
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		if (mListView == null) {
			return;
		}
		// Removing first keeps at most one copy of the footer on the list, and setLoading(false)
		// leaves it removed.
		mListView.removeFooterView(mFooter);
		if (loading) {
			mListView.addFooterView(mFooter);
		}
	}

	/**
	 * 布局中有横向滑动的ViewPager时，横向拖动交给它
	 */
	public void setPager(ViewPager pager) {
		this.mPager = pager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mPager == null) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			mIsVpDragger = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsVpDragger) {
				// Once the gesture is judged horizontal, every later move returns false until
				// ACTION_UP or ACTION_CANCEL clears the flag.
				return false;
			}
			float distanceX = Math.abs(ev.getX() - startX);
			float distanceY = Math.abs(ev.getY() - startY);
			// With a slop of 16px, a move of 20px across and 5px down goes to the pager, while
			// 20px across and 30px down stays with the refresh handling.
			if (distanceX > mTouchSlop && distanceX > distanceY) {
				mIsVpDragger = true;
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsVpDragger = false;
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 一次滑动停下时，若已到列表底部则加载更多
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && canLoad(view)) {
			setLoading(true);
			mOnLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private boolean canLoad(AbsListView view) {
		// The last visible position must be the list's last index, so a count of 20 needs position
		// 19; an empty list never loads.
		return mOnLoadListener != null && !isLoading && !isRefreshing() && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1;
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
