/*
 * App ids and secrets; the QQ and WeChat pairs are passed to the platform handlers in
 * SocializationShare.
 */
package com.renvarel.piaoshu.common.constant;

public class AppkeyAndSecretConstant {

	public static final String MOBKEY = "YOUR_MOB_APP_KEY";
	public static final String MOBSECRET = "YOUR_MOB_APP_SECRET";

	public static final String QQKEY = "YOUR_QQ_APP_ID";
	public static final String QQSECRET = "YOUR_QQ_APP_KEY";
	
	public static final String WXKEY = "YOUR_WEIXIN_APP_ID";
	public static final String WXSECRET = "YOUR_WEIXIN_APP_SECRET";
	
	

}
