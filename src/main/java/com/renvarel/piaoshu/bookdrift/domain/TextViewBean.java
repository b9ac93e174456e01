/*
 * Pairs a book id with the order count shown for it, both held as Strings.
 */
package com.renvarel.piaoshu.bookdrift.domain;

/**
 * 这个类是给Buy_carAdapter用于向他传递当前点击的TextView的 "-"号和
 * "+"号的数值保存，然后统一刷新页面
 *
 */
public class TextViewBean {
	
	/**
	 * The count arrives as text, so callers parse it before doing arithmetic; both values can be
	 * replaced later through the setters.
	 */
	public TextViewBean (String orderNum , String book_id)
	{
		this.orderNum = orderNum;
		this.book_id = book_id;
	}
	
	// 得到书的ID号
	private String book_id;
	
	
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getBook_id() {
		return book_id;
	}


	// 得到点击的订单的数量
	private String orderNum;
	
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderNum() {
		return orderNum;
	}
	
}
