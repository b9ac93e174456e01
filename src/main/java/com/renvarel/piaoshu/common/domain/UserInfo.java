/*
 * Holds one user's profile, login and account values as a plain mutable bean: every scalar is a
 * String and the only collection is a list of strings, with no validation, defaults or derived
 * values. UserInfoSharedPreferences fills an instance from a private preferences file and writes
 * one back, passing each value through EncodeAndDecodeUtil. Some fields are never saved or loaded
 * by that class, so it leaves them untouched: exsitVideo, hotSchool, hometown, is_group_buy and
 * school_district_list.
 */
package com.renvarel.piaoshu.common.domain;

import java.util.List;

/**
 * Has only the implicit no-argument constructor, so every field starts as null until its setter
 * runs.
 */
public class UserInfo {
	
	
    
    /** 用户登录账号 */
    private String phoneNum;	
    
    /** 用户登录序列号 */
    private String loginSn;	
	
	/** 用户密码 */
	private String appPwd;
	
	/** 是否实名认证 */
	private String isVerificated;
	
	/** 用户昵称 */
	private String nickName;
	
	/** 用户性别 */
	private String gender;
	
	/** 用户大学 */
	private String school;
	
	/** 用户校友卡号 */
	private String schoolNo;
	

	/** 用户学院 */
	private String institute;
	
	/** 用户专业名称 */
	private String major;
	
	/** 用户年级*/
	private String grade;

	/** 用户教学班*/
	private String user_class;

	/** 用户学校序号*/
	private String schoolSn;
	
	/** 用户学院序号*/
	private String instituteSn;

	/** 用户专业序号*/
	private String majorSn;

	/** 用户所在学校是否开通热点 */
	private String hotSchool;
	
	/** 用户中学 */
	private String midschool;
	
	/** 用户家乡 */
	private String hometown;
	
	/** 用户宿舍 */
	private String dormitory;
	
	/** 用户省份 */
	private String province;
	
	/** 用户城市 */
	private String city;
	
	/** 用户地区编码 */
	private String saId;
	
	/** 用户头像 */
	private String userAvatar;
	
	/** 用户编号 */
	private String userNo;
	
	/** 学习园地存在 */
	private String exsitBook;
	
	/** 学习园地存在 */
	private String exsitCurr;
	
	/** 学习园地存在 */
	private String exsitVideo;
	
	/** 学习园地存在 */
	private String exsitScore;
	
	/** 学习园地存在 */
	private String exsitShare;
	
	/** 学习园地存在 */
	private String exsitClassBuy;
	
	/**
	 * user_cash, user_currency and user_rank are kept as text, not numbers; nothing here parses or
	 * range-checks them, so any formatting or arithmetic is up to the caller.
	 */
	private String user_cash;

	private String user_currency;

	private String user_rank;
	
	private String is_group_buy;
	
	/**
	 * The only non-String field; it is null until setSchool_district_list is called, so readers
	 * must handle a missing list.
	 */
	private List<String> school_district_list;
	
	public List<String> getSchool_district_list() {
		return school_district_list;
	}

	/**
	 * Stores the caller's list reference as is, so later changes the caller makes to that list
	 * show through getSchool_district_list, and the reverse.
	 */
	public void setSchool_district_list(List<String> school_district_list) {
		this.school_district_list = school_district_list;
	}

	/**
	 * Unlike the other exsit fields, exsitVideo is neither saved nor loaded by
	 * UserInfoSharedPreferences, so loading leaves the instance's current value in place.
	 */
	public String getExsitVideo() {
		return exsitVideo;
	}

	public void setExsitVideo(String exsitVideo) {
		this.exsitVideo = exsitVideo;
	}

	public String getIs_group_buy() {
		return is_group_buy;
	}

	public void setIs_group_buy(String is_group_buy) {
		this.is_group_buy = is_group_buy;
	}

	public String getUser_rank() {
		return user_rank;
	}

	public void setUser_rank(String user_rank) {
		this.user_rank = user_rank;
	}

	public String getUser_currency() {
		return user_currency;
	}

	public void setUser_currency(String user_currency) {
		this.user_currency = user_currency;
	}

	/**
	 * getUser_class/setUser_class and getUserClass/setUserClass further down read and write the
	 * same user_class field, so a value set through either pair is visible through both.
	 */
	public String getUser_class() {
		return user_class;
	}

	public void setUser_class(String user_class) {
		this.user_class = user_class;
	}

	public String getExsitShare() {
		return exsitShare;
	}

	public void setExsitShare(String exsitShare) {
		this.exsitShare = exsitShare;
	}

	public String getExsitBook() {
		return exsitBook;
	}

	public void setExsitBook(String exsitBook) {
		this.exsitBook = exsitBook;
	}

	public String getExsitCurr() {
		return exsitCurr;
	}

	public void setExsitCurr(String exsitCurr) {
		this.exsitCurr = exsitCurr;
	}

	public String getExsitScore() {
		return exsitScore;
	}

	public void setExsitScore(String exsitScore) {
		this.exsitScore = exsitScore;
	}

	public String getExsitClassBuy() {
		return exsitClassBuy;
	}

	public void setExsitClassBuy(String exsitClassBuy) {
		this.exsitClassBuy = exsitClassBuy;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getInstitute() {
		return institute;
	}

	public void setInstitute(String institute) {
		this.institute = institute;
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

	/**
	 * Second accessor for user_class; setUserClass is the one UserInfoSharedPreferences calls when
	 * loading.
	 */
	public String getUserClass() {
		return user_class;
	}

	public void setUserClass(String user_class) {
		this.user_class = user_class;
	}

	public String getSchoolSn() {
		return schoolSn;
	}

	public void setSchoolSn(String schoolSn) {
		this.schoolSn = schoolSn;
	}

	public String getInstituteSn() {
		return instituteSn;
	}

	public void setInstituteSn(String instituteSn) {
		this.instituteSn = instituteSn;
	}

	public String getMajorSn() {
		return majorSn;
	}

	public void setMajorSn(String majorSn) {
		this.majorSn = majorSn;
	}

	public String getHotSchool() {
		return hotSchool;
	}

	public void setHotSchool(String hotSchool) {
		this.hotSchool = hotSchool;
	}

	public String getMidschool() {
		return midschool;
	}

	public void setMidschool(String midschool) {
		this.midschool = midschool;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getDormitory() {
		return dormitory;
	}

	public void setDormitory(String dormitory) {
		this.dormitory = dormitory;
	}

	public String getLoginSn() {
		return loginSn;
	}

	public void setLoginSn(String loginSn) {
		this.loginSn = loginSn;
	}

	public String getIsVerificated() {
		return isVerificated;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setIsVerificated(String isVerificated) {
		this.isVerificated = isVerificated;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSchoolNo() {
		return schoolNo;
	}

	public void setSchoolNo(String schoolNo) {
		this.schoolNo = schoolNo;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * Returns the field exactly as held; after a load from preferences it is whatever
	 * decodeChangeLength produced, and saving passes it through encodeChangeLength again.
	 */
	public String getAppPwd() {
		return appPwd;
	}

	public void setAppPwd(String appPwd) {
		this.appPwd = appPwd;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSaId() {
		return saId;
	}

	public void setSaId(String saId) {
		this.saId = saId;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	/**
	 * UserInfoSharedPreferences stores this value under a key string identical to its preferences
	 * file name.
	 */
	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getUser_cash() {
		return user_cash;
	}

	public void setUser_cash(String user_cash) {
		this.user_cash = user_cash;
	}
}
