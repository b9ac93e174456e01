/*
 * Read-only update description: status, numeric version_code and version_name, update text, and
 * count and download URLs; with no setters or constructor, its fields are only filled
 * reflectively.
 */
package com.renvarel.piaoshu.updateapp.domain;

/**
 * 版本信息与下载地址
 */
public class UpdateInfo {

	private String status;
	private int version_code;
	private String version_name;
	private String update_content;
	private String count_url;
	private String download_url;

	public String getStatus() {
		return status;
	}

	public int getVersion_code() {
		return version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public String getUpdate_content() {
		return update_content;
	}

	public String getCount_url() {
		return count_url;
	}

	public String getDownload_url() {
		return download_url;
	}
}
