/*
 * Carries one sent text message as five strings: time added, content, status, recipient name and
 * recipient number. SmsHistoryAdapter shows every field except the recipient number. Each field
 * starts null and the setters store values without checks.
 */
package com.renvarel.piaoshu.chatmain.domain;

/**
 * 已发送短信的记录
 */
public class SmsHistory {

	private String add_time;
	private String msg_content;
	private String msg_status;
	private String to_user_name;
	private String to_user_no;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getMsg_status() {
		return msg_status;
	}

	public void setMsg_status(String msg_status) {
		this.msg_status = msg_status;
	}

	public String getTo_user_name() {
		return to_user_name;
	}

	public void setTo_user_name(String to_user_name) {
		this.to_user_name = to_user_name;
	}

	public String getTo_user_no() {
		return to_user_no;
	}

	public void setTo_user_no(String to_user_no) {
		this.to_user_no = to_user_no;
	}
}
