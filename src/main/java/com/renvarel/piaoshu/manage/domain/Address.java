/*
 * Serializable delivery address made of an id, recipient name, phone number, school district and
 * three address lines, all strings behind plain getters and setters. Being Serializable lets it be
 * passed as an intent extra, as OrderAddressAdapter does when opening the editor.
 */
package com.renvarel.piaoshu.manage.domain;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {

	/**
	 * An explicit value keeps the serialized form's version from being computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	private String address_id;
	private String name;
	private String phone_num;
	private String school_district;
	private String address_one;
	private String address_two;
	private String address_three;

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public String getSchool_district() {
		return school_district;
	}

	public void setSchool_district(String school_district) {
		this.school_district = school_district;
	}

	public String getAddress_one() {
		return address_one;
	}

	public void setAddress_one(String address_one) {
		this.address_one = address_one;
	}

	public String getAddress_two() {
		return address_two;
	}

	public void setAddress_two(String address_two) {
		this.address_two = address_two;
	}

	public String getAddress_three() {
		return address_three;
	}

	public void setAddress_three(String address_three) {
		this.address_three = address_three;
	}
}
