// Stand-in for the UMeng social share SDK 4.x (share service, not available here): a platform's sign-in handler.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	public abstract SHARE_MEDIA getTargetPlatform();

	public abstract int getRequestCode();

	/** Registers the handler with the shared config. */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** No sign-in is ever started here, so there is no result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
