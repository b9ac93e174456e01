/*
 * Slides a view in from above its own top edge, or out past that edge, over 300 ms, and changes
 * its visibility at the moment the motion would otherwise not be seen.
 */
package com.renvarel.piaoshu.live.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 直播间顶部栏的显示/隐藏动画：从上方滑入、向上方滑出
 */
public class AnimationUtil {
    private static final long DURATION = 300;

    public static void showFromTop(Context context, View view) {
        // Y runs from -1.0 of the view's own height to 0, so it starts fully above its resting
        // place; visibility is set before starting so the slide-in is drawn.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DURATION);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public static void hideFromTop(Context context, final View view) {
        // Y runs from 0 to -1.0 of the view's height; the end listener then uses INVISIBLE rather
        // than GONE, so the view keeps its layout space.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(DURATION);
        // 滑出后再隐藏，否则看不到动画
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
