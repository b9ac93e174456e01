/*
 * Keeps one order shared across the process and refreshes its contents from the local cart each
 * time getTheSameOrder is called. The Book objects returned for the cart are added to goodsList as
 * they are, and totalNum becomes the sum of their order_num values. Because the list is cleared
 * first, repeated calls never pile up old items.
 */
package com.renvarel.piaoshu.bookdrift.domain;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.manage.domain.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookOrder implements Serializable{

	/**
	 * Shared by every caller and replaced only when it is absent or its status is negative.
	 */
	private static BookOrder mOrder;
	
	public String id;
	public String sn;
	public String user_no;
	public String school_sn;
	public String deviceId;
	public String note;			//订单留言
	public int totalNum;    	// 总商品数量，包括重复
	public double totalPrice;	//总价
	public int status = 0;	//订单状态，小于0时会重新生成订单
	public String placeTime;	//下单时间
	public String arriveTime;	//到货时间
	public String cancelTime;	//取消时间
	public String refuseTime;	//拒单时间
	public String confirmTime;	//确认时间
	public BookAddr distribution;
	public Book goods;
	public Address address;
	public ArrayList<Book> goodsList;//订单中商品
	
	public static BookOrder getTheSameOrder() {
		if (mOrder == null || mOrder.status < 0) {
			mOrder = new BookOrder();
			mOrder.goodsList = new ArrayList<Book>();
		}
		AssoDBManager assoDBManager = AssoDBManager.getInstance(PiaoshuApplication.getInstance());
		/*** 直接用book来做存储单元 ***/
		List<Book> cartBooks = assoDBManager.queryBuyCar();
		// Cleared before refilling: with cart rows whose order_num values are 2 and 1, goodsList
		// ends with 2 entries and totalNum with 3.
		mOrder.goodsList.clear();
		mOrder.totalNum = 0;
		// If queryBuyCar returns null, the order is left with an empty list and a totalNum of 0.
		if (cartBooks != null) {
			int count = cartBooks.size();
			for(int i=0;i<count;i++){
				Book book = cartBooks.get(i);
				mOrder.totalNum += book.getOrderNum() ;
				mOrder.goodsList.add(book);
			}
		}
		return mOrder;
	}
	
	
	
}
