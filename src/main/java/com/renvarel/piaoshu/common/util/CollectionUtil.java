package com.renvarel.piaoshu.common.util;

import java.util.List;

/**
 *
 * @ClassName: CollectionUtil
 * @Description: 集合判断的公具类
 */
public class CollectionUtil {


	/**
	 * @Title: isListEmpty
	 * @Description: List是否为空
	 */
	public static boolean isListEmpty(List list) {
		// Both null and size 0 count as empty.
		if (list == null || list.size() == 0)
			return true;
		else
			return false;
	}
}
