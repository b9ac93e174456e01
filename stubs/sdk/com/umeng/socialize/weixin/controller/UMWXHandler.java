// Stand-in for the UMeng social share SDK 4.x (share service, not available here): the WeChat friends / moments handler.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private final String appId;
	private final String appSecret;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	/** true: shares to moments (WEIXIN_CIRCLE) instead of friends. */
	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}

	@Override
	public int getRequestCode() {
		return 10086;
	}
}
