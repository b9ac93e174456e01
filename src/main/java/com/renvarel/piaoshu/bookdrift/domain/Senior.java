/*
 * Holds a profile summary for one listed user, with every field as a String, knowDistance and
 * gender included. Any numeric or coded meaning is left to the code that reads them. It is a plain
 * bean with no constructor arguments and no validation, so a field stays null until its setter is
 * called.
 */
package com.renvarel.piaoshu.bookdrift.domain;

/**
 * 学长学姐：用户号、昵称、头像、专业、年级、距离和性别
 */
public class Senior {
	private String userNo;
	private String userName;
	private String userAvatar;
	private String major;
	private String grade;
	private String knowDistance;
	private String gender;

	public String getUserNo() {
		return userNo;
	}
	public void setUserNo(String userNo) {
		this.userNo = userNo;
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
	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getKnowDistance() {
		return knowDistance;
	}
	public void setKnowDistance(String knowDistance) {
		this.knowDistance = knowDistance;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
}
