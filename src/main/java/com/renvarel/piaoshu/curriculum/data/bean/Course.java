/*
 * Serializable value object for one course. DataManager fills it from the course table and writes
 * it back, and it is passed to CourseActivity through an Intent. Its only logic,
 * getCourseBackground, picks a drawable from weekNum, the shown week and courseBackgroundId.
 */
package com.renvarel.piaoshu.curriculum.data.bean;

import com.renvarel.piaoshu.R;

import java.io.Serializable;

/**
 * 课程表中的一门课：星期 weekly（1-7）、第 startClass 节起共 classes 节、上课周 weekNum（形如 ",1,2,3,"），id 为本地数据库中的编号（未保存时为 0）
 */
public class Course implements Serializable {
	private static final long serialVersionUID = 1L;
	/** courseBackgroundId（同名课程同色，0-13）对应的背景 */
	private static final int[] BACKGROUNDS = { R.drawable.ic_course_bg_0, R.drawable.ic_course_bg_1,
			R.drawable.ic_course_bg_2, R.drawable.ic_course_bg_3, R.drawable.ic_course_bg_4,
			R.drawable.ic_course_bg_5, R.drawable.ic_course_bg_6, R.drawable.ic_course_bg_7,
			R.drawable.ic_course_bg_8, R.drawable.ic_course_bg_9, R.drawable.ic_course_bg_10,
			R.drawable.ic_course_bg_11, R.drawable.ic_course_bg_12, R.drawable.ic_course_bg_13 };

	/**
	 * Stays 0 until DataManager inserts the course and writes the row id back.
	 */
	private int id;
	private String title;
	private String place;
	private String teacher;
	/**
	 * Number of consecutive periods, so the course covers startClass through startClass + classes
	 * - 1.
	 */
	private int classes;
	private int startClass;
	private int weekly;
	/**
	 * A comma-wrapped list such as ",1,2,3,", so a week can be matched as ",N," without also
	 * matching a longer number.
	 */
	private String weekNum;
	private String weekNumStr;
	private String term;
	private String term_num;
	/**
	 * Set on a course created from an empty table cell; it is not stored in the database.
	 */
	private boolean blank;
	private int samePeriodCourseCount;
	/**
	 * Any non-negative value works because getCourseBackground wraps it modulo the 14 backgrounds,
	 * so 15 gives the second one.
	 */
	private int courseBackgroundId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public int getClasses() {
		return classes;
	}

	public void setClasses(int classes) {
		this.classes = classes;
	}

	public int getStartClass() {
		return startClass;
	}

	public void setStartClass(int startClass) {
		this.startClass = startClass;
	}

	public int getWeekly() {
		return weekly;
	}

	public void setWeekly(int weekly) {
		this.weekly = weekly;
	}

	public String getWeekNum() {
		return weekNum;
	}

	public void setWeekNum(String weekNum) {
		this.weekNum = weekNum;
	}

	public String getWeekNumStr() {
		return weekNumStr;
	}

	public void setWeekNumStr(String weekNumStr) {
		this.weekNumStr = weekNumStr;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getTerm_num() {
		return term_num;
	}

	public void setTerm_num(String term_num) {
		this.term_num = term_num;
	}

	public boolean isBlank() {
		return blank;
	}

	public void setBlank(boolean blank) {
		this.blank = blank;
	}

	public int getSamePeriodCourseCount() {
		return samePeriodCourseCount;
	}

	public void setSamePeriodCourseCount(int samePeriodCourseCount) {
		this.samePeriodCourseCount = samePeriodCourseCount;
	}

	public int getCourseBackgroundId() {
		return courseBackgroundId;
	}

	public void setCourseBackgroundId(int courseBackgroundId) {
		this.courseBackgroundId = courseBackgroundId;
	}

	/**
	 * 课程在某周（形如 "第3周"）的背景：这一周有课时为本课程的颜色；没课时为灰色，
	 * 只显示本周课程（isOnlyThisWeek）时为 0（不显示）
	 */
	public int getCourseBackground(String weekNumNow, boolean isOnlyThisWeek) {
		// Drops the first and last character of weekNumNow, so "第12周" becomes "12" and matches
		// only ",12,", not ",1,2,". weekNumNow must therefore be at least two characters long.
		if (weekNum != null && weekNum.contains("," + weekNumNow.substring(1, weekNumNow.length() - 1) + ",")) {
			return BACKGROUNDS[courseBackgroundId % BACKGROUNDS.length];
		}
		// A return of 0 tells the caller to leave the course out of the table.
		return isOnlyThisWeek ? 0 : R.drawable.ic_course_bg_hui;
	}
}
