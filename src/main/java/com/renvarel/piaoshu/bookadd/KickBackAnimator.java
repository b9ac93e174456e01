/*
 * Maps an animation fraction to a value between start and end along a back ease-out curve that
 * overshoots the end before settling on it.
 */
package com.renvarel.piaoshu.bookadd;

import android.animation.TypeEvaluator;

/**
 * 回弹的估值器：在 mDuration（毫秒）内冲过终点一点再退回（back ease-out 曲线）
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
    private static final float OVERSHOOT = 1.70158f;
    private float mDuration = 0f;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = mDuration * fraction;
        float b = startValue.floatValue();
        float c = endValue.floatValue() - startValue.floatValue();
        float d = mDuration;
        return calculate(t, b, c, d);
    }

    /** t 当前时间，b 起点，c 变化量，d 总时长 */
    private Float calculate(float t, float b, float c, float d) {
        // t was the fraction times d, so t/d is the fraction again and the duration cancels out;
        // it must not be 0, which gives NaN. Fraction 0 yields b, fraction 1 yields b + c, and
        // fraction 0.5 yields about b + 1.088c.
        t = t / d - 1;
        return c * (t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1) + b;
    }
}
