/*
 * Plain data holder for one comment on a recommended book: who wrote it, their school details, the
 * text, its time and type, an up-vote count and an up-vote flag. GetAllCommentThread builds one
 * instance per entry of the server's JSON "list" through the setters and hands the resulting list
 * to a Handler.
 */
package com.renvarel.piaoshu.discovery.domain;

/**
 * @description : 荐书评论Bean
 * 
 */
public class RecBookComment {

	/**
	 * Every text field is filled from a JSON string of the same name, except user_avater, which
	 * GetAllCommentThread fills from the key "user_avatar".
	 */
	private String user_name, user_avater, user_no, user_school, brc_content,
			add_time, comment_type, brc_id, school_district;
	/**
	 * up_num is the vote count, and is_upped is filled from the JSON key "is_updown"; both default
	 * to 0 until set.
	 */
	private int up_num, is_upped;

	/**
	 * @return the school_district
	 */
	public String getSchool_district() {
		return school_district;
	}

	/**
	 * @param school_district
	 *            the school_district to set
	 */
	public void setSchool_district(String school_district) {
		this.school_district = school_district;
	}

	/**
	 * @return the is_upped
	 */
	public int getIs_upped() {
		return is_upped;
	}

	/**
	 * @return the brc_id
	 */
	public String getBrc_id() {
		return brc_id;
	}

	/**
	 * @param brc_id
	 *            the brc_id to set
	 */
	public void setBrc_id(String brc_id) {
		this.brc_id = brc_id;
	}

	/**
	 * @return the is_upped
	 */
	public int is_upped() {
		// Returns the same field as getIs_upped, so the two getters always agree.
		return is_upped;
	}

	/**
	 * @param is_upped
	 *            the is_upped to set
	 */
	public void setIs_upped(int is_upped) {
		this.is_upped = is_upped;
	}

	public String getUser_school() {
		return user_school;
	}

	public void setUser_school(String user_school) {
		this.user_school = user_school;
	}

	public String getUser_no() {
		return user_no;
	}

	public void setUser_no(String user_no) {
		this.user_no = user_no;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_avater() {
		return user_avater;
	}

	public void setUser_avater(String user_avater) {
		this.user_avater = user_avater;
	}

	public String getComment_type() {
		return comment_type;
	}

	public void setComment_type(String comment_type) {
		this.comment_type = comment_type;
	}

	public int getUp_num() {
		return up_num;
	}

	public void setUp_num(int up_num) {
		this.up_num = up_num;
	}

	public String getBrc_content() {
		return brc_content;
	}

	public void setBrc_content(String brc_content) {
		this.brc_content = brc_content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

}
