// Stand-in for the UMeng social share SDK 4.x (share service, not available here): the share controller.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {
	SocializeConfig getConfig();

	void setShareContent(String content);

	void setShareImage(UMImage image);

	void setShareMedia(UMediaObject media);

	void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);
}
