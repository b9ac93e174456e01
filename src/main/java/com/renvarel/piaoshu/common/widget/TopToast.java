/*
 * Shows a full-width banner at the top of the screen in its own window, slides it down, holds it,
 * slides it back up and removes it. All state is static, so only one banner exists at a time. show
 * inflates and adds the view only when none is attached. The enter animator's end schedules the
 * exit animator 700 ms later, and the exit's end calls hide, which posts the window removal and
 * clears the view so the next show can build a new one.
 */
package com.renvarel.piaoshu.common.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

public class TopToast {

	private Context mContext;
	private static ObjectAnimator animatorStart;
	private static ObjectAnimator animatorEnd;
	private static WindowManager wm;
	/**
	 * Non-null from show until the posted removal in hide runs; show uses it as the guard against
	 * a second banner.
	 */
	private static View mView;
	private static WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	
	private static TextView tv;
	/**
	 * Set true by show and false by hide, before the view is actually removed.
	 */
	public static boolean isShowing;
	
	public static StartRunnable startRunnable = new StartRunnable ();
	public static EndRunnable endRunnable = new EndRunnable ();
	
	/**
	 * Runs the delayed exit and the posted view removal.
	 */
	static Handler handler = new Handler();
	
	static class StartRunnable implements Runnable {

		public void run() {
			showWithAnimator(mView);
		}
		
	}
	
	static class EndRunnable implements Runnable {

		public void run() {
			animatorEnd.start();
		}
		
	}

	/**
	 * While a banner is up, a further call only rewrites the shared layout params and ignores
	 * message and resource. The returned instance holds no state.
	 */
	public static TopToast show(String message, Context context, int resource) {
		TopToast topToast = new TopToast();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE // 不可触摸
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE   // 不聚焦
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; // 保持屏幕不锁屏
        mParams.gravity = Gravity.LEFT | Gravity.TOP;  // 调整悬浮窗口至左上角，便于调整坐标
        mParams.x = 0; // 设置起点X
        mParams.y = 0; // 设置起点Y
        isShowing = true;
        if (mView == null) {
        	// The layout resource must contain a TextView with id text, which receives the
        	// message.
        	mView = LayoutInflater.from(context).inflate(resource, null);
        	mView.setPivotX(0);
        	mView.setPivotY(0);
        	tv = (TextView) mView.findViewById(R.id.text);
        	tv.setText(message);
    		showWithAnimator(mView);
        	wm.addView(mView, mParams);
        }
		return topToast;
	}

	/**
	 * Clears isShowing at once but defers removeView and the field resets to the handler, so they
	 * run after the exit animator's end callback has returned.
	 */
	public static void hide() {
		if (wm != null && mView != null) {
			isShowing = false;
			handler.post(new Runnable() {
				public void run() {
					wm.removeView(mView);
					mView = null;
					wm = null;
					tv = null;
				}
			});
		}
	}
	
	private static void showWithAnimator(View view) {
		// Passing the raw mode constant gives an unspecified spec of size 0, so the view reports
		// its natural height, which becomes the slide distance: a 120 px banner enters from
		// translationY -120 to 0 in 150 ms.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = view.getMeasuredHeight();
        animatorStart = ObjectAnimator.ofFloat(view, "translationY", -height, 0);
        animatorStart.setDuration(150);
        animatorStart.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorStart.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            	// Holds the banner fully shown for 700 ms before the exit starts.
            	handler.postDelayed(endRunnable, 700);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The exit reverses the slide over 200 ms, accelerating out, and its end triggers hide.
        animatorEnd = ObjectAnimator.ofFloat(view, "translationY", 0, -height);
        animatorEnd.setInterpolator(new AccelerateInterpolator());
        animatorEnd.setDuration(200);
        animatorEnd.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorStart.start();
	}

}
