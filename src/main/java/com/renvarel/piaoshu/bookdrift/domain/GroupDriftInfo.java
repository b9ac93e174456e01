/*
 * Groups drift history entries under one borrower, with the borrower's number, name and a status
 * text, plus the list of DriftInfo items. Every field is null until set.
 */
package com.renvarel.piaoshu.bookdrift.domain;

import java.util.List;

public class GroupDriftInfo {
	private String bd_user_no;
	private String bd_user_name;
	private String bd_str_status;
	private List<DriftInfo> driftInfoList;

	public String getBd_user_no() {
		return bd_user_no;
	}

	public void setBd_user_no(String bd_user_no) {
		this.bd_user_no = bd_user_no;
	}

	public String getBd_user_name() {
		return bd_user_name;
	}

	public void setBd_user_name(String bd_user_name) {
		this.bd_user_name = bd_user_name;
	}

	public String getBd_str_status() {
		return bd_str_status;
	}

	public void setBd_str_status(String bd_str_status) {
		this.bd_str_status = bd_str_status;
	}

	public List<DriftInfo> getDriftInfoList() {
		return driftInfoList;
	}

	/**
	 * Keeps the passed list itself rather than a copy, so later edits to that list show through
	 * getDriftInfoList.
	 */
	public void setDriftInfoList(List<DriftInfo> driftInfoList) {
		this.driftInfoList = driftInfoList;
	}
}
