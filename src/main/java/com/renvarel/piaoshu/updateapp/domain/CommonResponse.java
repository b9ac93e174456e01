/*
 * Generic server reply holding a status string and a payload of type T under list, exposed
 * read-only.
 */
package com.renvarel.piaoshu.updateapp.domain;

/**
 * 服务器返回：状态与数据列表
 */
public class CommonResponse<T> {

	private String status;
	private T list;

	public String getStatus() {
		return status;
	}

	public T getList() {
		return list;
	}
}
