// Stand-in for the UMeng social share SDK 4.x (share service, not available here): keeps what is to be shared; a share is reported as not done (40000).
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public final class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	private UMServiceFactory() {
	}

	/** One service per descriptor. */
	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new Service(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}

	private static final class Service implements UMSocialService {
		private final SocializeEntity entity;
		private String content;
		private UMImage image;
		/** The last media of each kind (a platform's share content, or an image). */
		private final Map<Class<?>, UMediaObject> media = new LinkedHashMap<Class<?>, UMediaObject>();

		Service(String descriptor) {
			entity = new SocializeEntity(descriptor);
		}

		public SocializeConfig getConfig() {
			return SocializeConfig.getSocializeConfig();
		}

		public void setShareContent(String content) {
			this.content = content;
		}

		public void setShareImage(UMImage image) {
			this.image = image;
		}

		public void setShareMedia(UMediaObject media) {
			this.media.put(media.getClass(), media);
		}

		/** onStart now; onComplete with 40000 (not shared) next on the main thread. */
		public void directShare(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.SnsPostListener listener) {
			listener.onStart();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onComplete(platform, 40000, entity);
				}
			});
		}
	}
}
