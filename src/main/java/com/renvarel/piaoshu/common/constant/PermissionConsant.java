/*
 * Distinct request codes for storage, camera and device-state permission requests.
 */
package com.renvarel.piaoshu.common.constant;

public class PermissionConsant {

	/**
	 * 读取内存卡
	 */
	public static final int READ_PHNE_STORAGE = 100;
	/**
	 * 开启照相机
	 */
	public static final int OPEN_CAMERA = 101;
	/**
	 * 读取设备信息
	 */
	public static final int READ_PHONE_STATE = 103;

}
