/*
 * Holds one row of the nickname and avatar cache table: an autoincrement id, the user number it
 * describes, the nickname, the avatar value and an add time. Every field is a plain get and set
 * pair with no checks.
 */
package com.renvarel.piaoshu.chatmain.domain;

/**
 * 本地缓存的用户昵称与头像（nick_avatar表的一行）
 */
public class NickAvatar {

	/**
	 * Row id assigned by the table's autoincrement key; it stays 0 until set.
	 */
	private int id;
	private String userNo;
	private String userNickname;
	private String userAvatar;
	private String addtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
