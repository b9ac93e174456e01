/*
 * Serializable bean for one remark posted on a drifting book: the poster's identity, name, avatar
 * and number, the book image link, the remark text, the campus district and the time. All nine
 * fields are private Strings with no defaults, so each getter returns null until its setter runs.
 * Nothing here parses or checks the values.
 */
package com.renvarel.piaoshu.bookdrift.domain;

import java.io.Serializable;

public class BookRemark implements Serializable{
	private String identity;  //需求
	private String userName;//联系人
	private String userAvatar;//头像
	/**
	 * Type code kept as free text; its values are not checked here.
	 */
	private String msgType;
	private String userNo;
	private String driftbookImgUrl;
	private String driftBookRremark;
	private String schoolDistrict;
	/**
	 * Kept as raw text; no date parsing happens in this class.
	 */
	private String driftTime;
	
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserAvatar() {
		return userAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getUserNo() {
		return userNo;
	}
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	public String getDriftbookImgUrl() {
		return driftbookImgUrl;
	}
	public void setDriftbookImgUrl(String driftbookImgUrl) {
		this.driftbookImgUrl = driftbookImgUrl;
	}
	public String getDriftBookRremark() {
		return driftBookRremark;
	}
	public void setDriftBookRremark(String driftBookRremark) {
		this.driftBookRremark = driftBookRremark;
	}
	public String getSchoolDistrict() {
		return schoolDistrict;
	}
	public void setSchoolDistrict(String schoolDistrict) {
		this.schoolDistrict = schoolDistrict;
	}
	public String getDriftTime() {
		return driftTime;
	}
	public void setDriftTime(String driftTime) {
		this.driftTime = driftTime;
	}

}
