/*
 * Combines a SwipeRefreshLayout holding a RecyclerView with a hidden footer row below it. Pulling
 * down and setRefreshing(true) both call onRefresh. Scrolling down to the last item calls
 * onLoadMore once and sets isLoadingMore, which blocks further calls until stopLoadingMore, a
 * refresh or setRefreshing(true) clears it. Only the caller controls the footer's visibility,
 * through showFooterView and hideFooterView.
 */
package com.renvarel.piaoshu.discovery.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新 + 滑到底部加载更多的 RecyclerView，底部有“正在加载”的页脚
 */
public class SwipeRecyclerView extends LinearLayout {
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private LinearLayout footerView;
	private OnLoadListener onLoadListener;
	/**
	 * Stops onLoadMore from firing repeatedly while a load is in progress.
	 */
	private boolean isLoadingMore;

	public SwipeRecyclerView(Context context) {
		this(context, null);
	}

	public SwipeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		swipeRefreshLayout = new SwipeRefreshLayout(context);
		recyclerView = new RecyclerView(context);
		swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 lets the refresh area take all the space the footer does not use.
		addView(swipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView footerText = new TextView(context);
		footerText.setText("正在加载...");
		footerView.addView(footerText);
		footerView.setVisibility(GONE);
		// Placed outside the RecyclerView, so the footer stays at the bottom instead of scrolling
		// with the items.
		addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh clears the load-more guard, so loading more works again after the new
				// first page.
				isLoadingMore = false;
				if (onLoadListener != null) {
					onLoadListener.onRefresh();
				}
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// 向上滑到最后一项时加载更多，一次只触发一次，直到 stopLoadingMore
				if (dy <= 0 || isLoadingMore || swipeRefreshLayout.isRefreshing() || onLoadListener == null
						|| !(view.getLayoutManager() instanceof LinearLayoutManager)) {
					return;
				}
				// GridLayoutManager extends LinearLayoutManager, so grids pass the check above
				// too.
				LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
				// With 20 items, the load fires when position 19 becomes visible during a downward
				// scroll.
				if (manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
					isLoadingMore = true;
					onLoadListener.onLoadMore();
				}
			}
		});
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * 设为 true 时显示刷新圈并回调 onRefresh（与手动下拉一样）
	 */
	public void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
		if (refreshing) {
			// Clears the guard in the same way as a pull-down refresh.
			isLoadingMore = false;
			if (onLoadListener != null) {
				onLoadListener.onRefresh();
			}
		}
	}

	public void showFooterView() {
		footerView.setVisibility(VISIBLE);
	}

	public void hideFooterView() {
		footerView.setVisibility(GONE);
	}

	/**
	 * Must be called when a load finishes; otherwise onLoadMore never fires again until a refresh.
	 */
	public void stopLoadingMore() {
		isLoadingMore = false;
	}

	public interface OnLoadListener {
		void onRefresh();

		void onLoadMore();
	}
}
