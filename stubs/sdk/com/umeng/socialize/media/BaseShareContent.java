// Stand-in for the UMeng social share SDK 4.x (share service, not available here): what one platform is to share.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	private String content;
	private String title;
	private String targetUrl;
	private UMImage image;
	private UMediaObject media;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setShareMedia(UMediaObject media) {
		this.media = media;
	}
}
