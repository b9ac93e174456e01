/*
 * Serializable bean naming a school by name and number, together with the list of its district
 * names.
 */
package com.renvarel.piaoshu.bookdrift.domain;

import java.io.Serializable;
import java.util.List;

public class SchoolInfo implements Serializable{
	private String school_name;//学校名字
	private String school_sn;//学校编号
	private List<String> districtList;
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public String getSchool_sn() {
		return school_sn;
	}
	public void setSchool_sn(String school_sn) {
		this.school_sn = school_sn;
	}
	public List<String> getDistrictList() {
		return districtList;
	}
	/**
	 * Stores the given list reference unchanged; passing null makes getDistrictList return null.
	 */
	public void setDistrictList(List<String> districtList) {
		this.districtList = districtList;
	}
}
