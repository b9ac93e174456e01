/*
 * Carries one user of a friend search or recommendation result as eight string fields, covering
 * identity, avatar and school details, each with a getter and setter. No field is checked or
 * converted. Each field starts null and stays null until its setter is called, so code that shows
 * these values must handle null for anything the result did not fill.
 */
package com.renvarel.piaoshu.chatmain.domain;

/**
 * 查找/推荐好友结果中的一个用户
 */
public class UserAddEntity {

	private String userNo;
	private String nickname;
	private String avatar;
	private String schoolDistrict;
	private String major;
	private String grade;
	private String institute;
	private String sex;

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSchoolDistrict() {
		return schoolDistrict;
	}

	public void setSchoolDistrict(String schoolDistrict) {
		this.schoolDistrict = schoolDistrict;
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

	public String getInstitute() {
		return institute;
	}

	public void setInstitute(String institute) {
		this.institute = institute;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
