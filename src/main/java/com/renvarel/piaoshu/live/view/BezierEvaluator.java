/*
 * Moves a point along a cubic Bézier curve from startValue to endValue, shaped by the two control
 * points fixed in the constructor, for use by a property animator.
 */
package com.renvarel.piaoshu.live.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {
    private PointF pointF1;
    private PointF pointF2;

    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        // Each coordinate weights the four points by (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3; at
        // fraction 0.5 these are 0.125, 0.375, 0.375 and 0.125, which sum to 1.
        float timeLeft = 1.0f - fraction;
        PointF point = new PointF();

        point.x = timeLeft * timeLeft * timeLeft * startValue.x
                + 3 * timeLeft * timeLeft * fraction * pointF1.x
                + 3 * timeLeft * fraction * fraction * pointF2.x
                + fraction * fraction * fraction * endValue.x;

        point.y = timeLeft * timeLeft * timeLeft * startValue.y
                + 3 * timeLeft * timeLeft * fraction * pointF1.y
                + 3 * timeLeft * fraction * fraction * pointF2.y
                + fraction * fraction * fraction * endValue.y;
        return point;
    }
}
