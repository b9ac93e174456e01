/*
 * Holds a text message template as three strings, an id, the content and a type, with plain
 * getters and setters, no checks and no conversion.
 */
package com.renvarel.piaoshu.chatmain.domain;

/**
 * 短信模板
 */
public class SmsModel {

	private String mm_id;
	private String mm_content;
	private String mm_type;

	public String getMm_id() {
		return mm_id;
	}

	public void setMm_id(String mm_id) {
		this.mm_id = mm_id;
	}

	public String getMm_content() {
		return mm_content;
	}

	public void setMm_content(String mm_content) {
		this.mm_content = mm_content;
	}

	public String getMm_type() {
		return mm_type;
	}

	public void setMm_type(String mm_type) {
		this.mm_type = mm_type;
	}
}
