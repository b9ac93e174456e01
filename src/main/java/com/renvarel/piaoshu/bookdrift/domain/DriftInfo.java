/*
 * Holds one entry in a drift history: the book image link, an extra note, the message text and its
 * time. All four are Strings that stay null until set. Unlike Book, this class does not implement
 * Serializable; GroupDriftInfo keeps a list of these entries.
 */
package com.renvarel.piaoshu.bookdrift.domain;

public class DriftInfo {
	private String book_img_url;
	private String drift_addition;
	private String drift_content;
	private String drift_time;
	
	public String getDrift_time() {
		return drift_time;
	}
	public void setDrift_time(String drift_time) {
		this.drift_time = drift_time;
	}
	public String getDrift_content() {
		return drift_content;
	}
	public void setDrift_content(String drift_content) {
		this.drift_content = drift_content;
	}
	public String getDrift_addition() {
		return drift_addition;
	}
	public void setDrift_addition(String drift_addition) {
		this.drift_addition = drift_addition;
	}
	public String getBook_img_url() {
		return book_img_url;
	}
	public void setBook_img_url(String book_img_url) {
		this.book_img_url = book_img_url;
	}
}
