/*
 * Floating-heart effect: each addHeart call adds a randomly colored heart glyph at the bottom
 * center and moves it along a random cubic Bezier path toward the top over 3 s while it fades.
 * Positions come from BezierEvaluator and are applied as translations relative to the heart's
 * start. When the animation ends the heart view is removed.
 */
package com.renvarel.piaoshu.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * 直播间飘心：每次 addHeart() 在底部中间加一颗心，沿随机的贝塞尔曲线向上飘并渐隐，结束后移除
 */
public class PeriscopeLayout extends RelativeLayout {
    /**
     * One of these five ARGB colors is picked at random for each heart.
     */
    private static final int[] COLORS = {0xffff4081, 0xffffc107, 0xff4caf50, 0xff2196f3, 0xff9c27b0};
    private static final long DURATION = 3000;
    private Random random = new Random();

    public PeriscopeLayout(Context context) {
        super(context);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeart() {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        heart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        heart.setTextColor(COLORS[random.nextInt(COLORS.length)]);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(heart, lp);

        // 以心的起始位置为原点，终点在顶部，两个控制点在上下两半各取一个随机横向偏移
        float width = getWidth();
        float height = getHeight();
        PointF start = new PointF(0, 0);
        // Horizontal offsets span plus or minus half the width; for a 400 by 800 layout and
        // nextFloat 0.75, end is (100, -800), a full layout height up.
        PointF end = new PointF((random.nextFloat() - 0.5f) * width, -height);
        PointF p1 = new PointF((random.nextFloat() - 0.5f) * width, -height / 4);
        PointF p2 = new PointF((random.nextFloat() - 0.5f) * width, -height * 3 / 4);
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(p1, p2), start, end);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                heart.setTranslationX(point.x);
                heart.setTranslationY(point.y);
                // Alpha is 1 minus the animated fraction, so the heart is fully transparent when
                // it reaches the end point.
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing on end keeps finished hearts from piling up as children.
                removeView(heart);
            }
        });
        animator.start();
    }
}
