/*
 * Extends ScrollView with callbacks for scroll start, every position change, reaching the top or
 * bottom, and scroll stop. The first position change after a stop marks a scroll as started and
 * launches a ScrollListener thread. That thread polls the scroll position once a second, and when
 * two polls match it posts a message to the view's Handler, so the stop listener runs on the
 * Handler's thread. The shared isStart flag links the two: the watcher clears it on stop, which
 * lets the next change start a new watcher. Bottom detection latches through isBottomLoading until
 * setBottomLoading(false) is called.
 */
package com.renvarel.piaoshu.daysentence.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DailyScrollView extends ScrollView {
	public DailyScrollView(Context context) {
		this(context, null);
	}

	public DailyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDailyScrollView();
	}

	public DailyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDailyScrollView();
	}

	private void initDailyScrollView() {
	}
	
	/**
	 * Pass false after handling onBottom, for example once more content has been added, so that
	 * the next arrival at the bottom fires onBottom again.
	 */
	public void setBottomLoading(boolean isBottomLoading){
		this.isBottomLoading = isBottomLoading;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//请求父视图不要拦截触摸事件，避免与父视图的滑动冲突
				getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 设置滚动停止接口
	 * 
	 * @param onScrollStopListener
	 */
	public void setOnScrollStopListener(
			OnScrollStopListener onScrollStopListener) {
		this.onScrollStopListener = onScrollStopListener;
	}
	
	/**
	 * 设置滚动变化接口
	 * 
	 * @param onScrollChangeListener
	 */
	public void setOnScrollChangeListener(
			OnScrollChangeListener onScrollChangeListener) {
		this.onScrollChangeListener = onScrollChangeListener;
	}
	/**
	 * Registering a border listener also switches border checks on, and setBorderMonitor can turn
	 * them off again.
	 */
	public void setOnBorderListener(
			OnBorderListener onBorderListener) {
		isBorderMonitor=true;
		this.onBorderListener = onBorderListener;
	}
	
	public void setOnStartListener(
			OnDailyStartListener dailyStartListener) {
		mDailyStartListener = dailyStartListener;
	}
	
	private void onScrollFinished(){
		if(onScrollStopListener!=null){
			onScrollStopListener.onScrollStop(this);
		}
	}
	/**
	 * Runs on every scroll change but acts only when no scroll is in progress, so each scroll gets
	 * one start callback and one watcher thread.
	 */
	private void onScrollStart(int l, int t) {
		if (!isStart) {
			isStart = true;	
			if (mDailyStartListener != null) {
				mDailyStartListener.onStart();
			}
		    new  ScrollListener(l,t).start();
		}
	}

	/**
	 * 滚动停止的回调接口
	 * 
	 */
	public interface OnScrollStopListener {
		/**
		 * 回调方法，DailyScrollView停止滚动时调用
		 * 
		 * @param scrollView
		 */
		public void onScrollStop(DailyScrollView scrollView);
	}
	
	public interface OnScrollChangeListener {
		/**
		 * 回调方法，返回DailyScrollView当前和之前的滚动位置
		 * 
		 * @param scrollView
		 * @param l
		 * @param t
		 * @param oldl
		 * @param oldt
		 */
		public void onScrollChanged(DailyScrollView scrollView,int l, int t, int oldl, int oldt);
	}
	
	public interface OnDailyStartListener {
		/**
		 * 回调方法，开始滚动时调用
		 */
		public void onStart();
	}

	public interface OnBorderListener {
		/**
		 * 滚到顶部
		 */
		public void onTop();

		/**
		 * 滚到底部
		 */
		public void onBottom();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		onScrollStart(l,t);
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangeListener != null) {
			onScrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
		}
		// Bottom test example: with child height 2000, view height 800 and scroll offset 1200, the
		// test 2000 <= 2000 holds and onBottom fires; at offset 1199 it does not.
		if(isBorderMonitor){
			// 如果t的值和0相等，说明滑动到了顶部
			if (t == 0) {
				if (onBorderListener != null) {
					onBorderListener.onTop();
				}
			}else {
				//如果ScrollView的高度加上滚动距离不小于里面内容的高度，
				//就说明是滚动到底部了
				//(getChildAt(0)得到的是ScrollView里唯一的子布局)
				if (getChildAt(0).getMeasuredHeight() <= getHeight() + t) {
					// isBottomLoading latches after the first onBottom, so onBottom fires only once until
					// setBottomLoading(false) clears it.
					if (onBorderListener != null&&isBottomLoading!=true) {
						isBottomLoading = true ;
						onBorderListener.onBottom();
						
					}
				}
				
			}
		}
		
	}
		

	private OnScrollStopListener onScrollStopListener = null;
	private OnScrollChangeListener onScrollChangeListener = null;
	private OnBorderListener onBorderListener = null;
    private OnDailyStartListener mDailyStartListener ;
	private boolean isBorderMonitor = false;
	private boolean isStart = false;
	private boolean isBottomLoading = false ;
	/**
	 * DailyScrollView滑动状态的监听线程
	 * 
	 */
	class ScrollListener extends Thread {
		int oldX;
		int oldY;

		public ScrollListener(int oldx, int oldy) {
			oldX = oldx;
			oldY = oldy;
		}

		/**
		 * The first sleep compares against the position of the change that started the scroll, so
		 * a stop is reported roughly one to two seconds after movement ends.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while (isStart) {
				int newX = getScrollX();
				int newY = getScrollY();
				if (newX == oldX && newY == oldY) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					// Clearing the flag ends the loop and lets the next onScrollChanged start a
					// fresh watcher.
					isStart = false;
				} else {
					oldX = newX;
					oldY = newY;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Built on the thread that creates the view, so onScrollStop reaches listeners on that thread
	 * rather than on the watcher thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//滚动完成
				onScrollFinished();
				break;
			}
		}
	};

	public void setBorderMonitor(boolean isBorderMonitor) {
		this.isBorderMonitor = isBorderMonitor;
	} 
}
