package com.renvarel.piaoshu.chatmain;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.applib.model.HXSDKModel;

/**
 * 本应用的环信帮助类
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	public static DemoHXSDKHelper getInstance() {
		return (DemoHXSDKHelper) HXSDKHelper.getInstance();
	}

	@Override
	protected HXSDKModel createModel() {
		return new DemoHXSDKModel(appContext);
	}
}
