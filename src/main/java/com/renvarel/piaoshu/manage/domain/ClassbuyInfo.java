/*
 * Plain holder for a class-buy option: contact name, contact number and major_class;
 * ClassbuyInfoAdapter shows the class and the contact name.
 */
package com.renvarel.piaoshu.manage.domain;

/**
 * 班购可选班级（联系人与班级）
 */
public class ClassbuyInfo {

	private String contact_name;
	private String contact_no;
	private String major_class;

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_no() {
		return contact_no;
	}

	public void setContact_no(String contact_no) {
		this.contact_no = contact_no;
	}

	public String getMajor_class() {
		return major_class;
	}

	public void setMajor_class(String major_class) {
		this.major_class = major_class;
	}
}
