/*
 * Implementers receive the whole BookOrder, not only the added book, together with the start point
 * as an android.graphics.Point.
 */
package com.renvarel.piaoshu.bookdrift.interf;

import android.graphics.Point;

import com.renvarel.piaoshu.bookdrift.domain.BookOrder;

/**
 * 书籍加入购物篮后回调，刷新购物篮的数量和总价；pos为加入动画的起点
 */
public interface OrderListener {
	public void refreshBasketView(BookOrder bookOrder, Point pos);
}
