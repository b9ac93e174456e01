/*
 * Picks random start, end and control points and evaluates a quadratic Bézier curve between them,
 * so a view can be animated along a curved path. getStartPoint, getEndPoint and getCtrlPoint build
 * the points. The control point is then bound into a BeziserEvaluator, which Android's animation
 * framework calls with a fraction t from 0 to 1 and the start and end points.
 */
package com.renvarel.piaoshu.common.util;

import android.animation.TypeEvaluator;
import android.graphics.Point;

public class BeziserAnimationUtil {

    public static BeziserEvaluator getBeziserEvaluator(int ctrlX, int ctrlY) {
        return new BeziserEvaluator(new Point( ctrlX, ctrlY));
    }

    public static Point getStartPoint(int addViewGroupLeft, int addViewGroupTop, int addViewGroupWidth) {
        Point startPoint = new Point();
        // The random double is uniform in [left, width) before truncation, so left 100 and width
        // 500 give an x from 100 to 499. The point sits on the top edge.
        int x = (int) (Math.random() * (addViewGroupWidth - addViewGroupLeft) + addViewGroupLeft);
        startPoint.set(x, addViewGroupTop);
        return startPoint;
    }

    public static Point getEndPoint(int startX, int startY, int offsetY) {
        return new Point(startX, startY+offsetY);
    }

    public static Point getCtrlPoint(Point startPoint,Point endPoint,int viewGroupWidth) {
        int y =  startPoint.y;
        // The x is anywhere from 0 to width, and y copies the start point's y.
        int x = (int) (Math.random() * viewGroupWidth);
        return new Point(x, y);
    }


    //自定义一个估值器
    public static class BeziserEvaluator implements TypeEvaluator<Point> {
        private Point ctrlPoint;

        public BeziserEvaluator(Point ctrlPoint) {
            this.ctrlPoint = ctrlPoint;
        }

        /** 
         * calculate the point of the bezier curve by t(float) 
         */ 
        @Override 
        public Point evaluate(float t, Point startValue, Point endValue) {

            // B(t) = (1-t)²·start + 2t(1-t)·ctrl + t²·end. At t 0.5 with start x 0, ctrl x 100 and
            // end x 0, this gives 0.25·0 + 0.5·100 + 0.25·0 = 50. Each result is truncated to int.
            int x = (int) ((1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * this.ctrlPoint.x + t * t * endValue.x);
            int y = (int) ((1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * this.ctrlPoint.y + t * t * endValue.y);
            return new Point(x, y);
        } 
    } 
}
