/*
 * Holds one logistics entry as two strings. LogisticsInfoAdapter shows ogistics_content and
 * update_time as given, without parsing the time.
 */
package com.renvarel.piaoshu.bookdrift.domain;

/**
 * 物流信息：更新时间和内容
 */
public class LogisticsInfo {
	private String update_time;
	private String ogistics_content;

	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getOgistics_content() {
		return ogistics_content;
	}
	public void setOgistics_content(String ogistics_content) {
		this.ogistics_content = ogistics_content;
	}
}
