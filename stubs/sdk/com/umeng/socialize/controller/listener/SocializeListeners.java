// Stand-in for the UMeng social share SDK 4.x (share service, not available here): share listeners.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public final class SocializeListeners {
	private SocializeListeners() {
	}

	public interface SnsPostListener {
		void onStart();

		/** stCode 200 means shared. */
		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}
}
