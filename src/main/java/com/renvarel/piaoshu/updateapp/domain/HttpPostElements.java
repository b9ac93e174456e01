/*
 * Mutable holder for a POST request's URL and its parameter names and values as two string arrays,
 * which are set and read as whole arrays.
 */
package com.renvarel.piaoshu.updateapp.domain;

/**
 * 一次POST请求的地址与参数
 */
public class HttpPostElements {

	private String httpURL;
	private String[] paramName;
	private String[] paramValue;

	public String getHttpURL() {
		return httpURL;
	}

	public void setHttpURL(String httpURL) {
		this.httpURL = httpURL;
	}

	public String[] getParamName() {
		return paramName;
	}

	public void setParamName(String[] paramName) {
		this.paramName = paramName;
	}

	public String[] getParamValue() {
		return paramValue;
	}

	public void setParamValue(String[] paramValue) {
		this.paramValue = paramValue;
	}
}
