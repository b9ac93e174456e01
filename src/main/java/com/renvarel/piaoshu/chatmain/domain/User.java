/*
 * Represents a chat contact with a username, nickname, avatar and header; UserDao stores one row
 * per contact keyed by the username. The constructor sets only the username, and toString falls
 * back to it while no nickname is set.
 */
package com.renvarel.piaoshu.chatmain.domain;

/**
 * 好友（环信联系人）：用户名即user_no，header为昵称拼音首字母
 */
public class User {

	private String username;
	private String nick;
	private String avatar;
	private String header;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	@Override
	public String toString() {
		// A contact built as new User("u1") prints "u1" until setNick gives it a nickname.
		return nick == null ? username : nick;
	}
}
