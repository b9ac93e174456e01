/*
 * Holds one cash record with every field as a String, the amount and the times included. Callers
 * must parse amount themselves before doing any arithmetic with it. The fields are filled only
 * through the setters, because no constructor sets them.
 */
package com.renvarel.piaoshu.bookdrift.domain;

/**
 * 飘现记录
 */
public class Cash {
	private String uc_type;
	private String order_no;
	private String amount;
	private String remark;
	private String uc_status;
	private String add_time;
	private String comfirm_time;

	public void setUc_type(String uc_type) {
		this.uc_type = uc_type;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setUc_status(String uc_status) {
		this.uc_status = uc_status;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public void setComfirm_time(String comfirm_time) {
		this.comfirm_time = comfirm_time;
	}
}
