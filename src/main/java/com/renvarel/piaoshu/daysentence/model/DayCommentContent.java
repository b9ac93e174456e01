/*
 * Plain holder for one comment's text, author name, time and avatar. Each is kept as the raw
 * string that GetCommentRunnable reads from the JSON item under the keys dc_content, user_name,
 * add_time and user_avatar.
 */
package com.renvarel.piaoshu.daysentence.model;

/**
 * 每日一题的一条评论
 */
public class DayCommentContent {
	private String dc_content;
	private String user_name;
	private String add_time;
	private String user_avatar;

	public String getDc_content() {
		return dc_content;
	}

	public void setDc_content(String dc_content) {
		this.dc_content = dc_content;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
}
