/*
 * Result codes for HTTP outcomes and paging, plus local image folder paths and a fixed string key.
 */
package com.renvarel.piaoshu.common.constant;

import com.renvarel.piaoshu.common.util.SDCardUtils;

public class CommomConstant {
	/**
	 * Seven distinct codes, 0x101 to 0x107.
	 */
	public static final int HTTP_RESULT_RIGHT = 0x101;
	public static final int NO_MORE_DATA = 0x102;
	public static final int NO_DATA = 0x103;
	public static final int HTTP_RESULT_NO_RIGHT = 0x104;
	public static final int HTTP_RESULT_NO_STATUS = 0x105;
	public static final int HTTP_RESULT_STATUS = 0x106;
	public static final int HTTP_NET_ERROR = 0x107;

	/**
	 * These three paths are computed once, when the class is first loaded.
	 */
	public static final String CROP_HEAD_IMG_PATH = SDCardUtils.getFileFolder("cropimage");
	public static final String HEAD_IMG_PATH = SDCardUtils.getFileFolder("image");
	public static final String CONTENT_IMG_PATH = SDCardUtils.getFileFolder("content");
	public static final String CURRICULUM_BG_LIST = "DASagGKJAL";
	
}
