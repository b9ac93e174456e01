/*
 * Carries one recommended class as four strings: school, institute, major and stu_gradee.
 * Implementing Serializable lets an instance travel in an Intent extra or a Bundle between
 * screens, and every field has a plain getter and setter.
 */
package com.renvarel.piaoshu.bookdrift.domain;

import java.io.Serializable;

/**
 * 推荐班级：学校、学院、专业、年级
 */
public class RecommendGrade implements Serializable {
	private String recommend_school;
	private String institute;
	private String major;
	private String stu_gradee;

	public String getRecommend_school() {
		return recommend_school;
	}
	public void setRecommend_school(String recommend_school) {
		this.recommend_school = recommend_school;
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
	public String getStu_gradee() {
		return stu_gradee;
	}
	public void setStu_gradee(String stu_gradee) {
		this.stu_gradee = stu_gradee;
	}
}
