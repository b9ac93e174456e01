/*
 * Plain data holder for one carousel ad as read by MyPagerAdapter: image_url feeds the page image,
 * and content_utl is the page opened on tap.
 */
package com.renvarel.piaoshu.bookdrift.domain;

/**
 * 广告页：标题、图片地址、内容链接和广告类型（1为日问，其他为活动页）
 */
public class AdPager {
	private String title;
	private String image_url;
	private String content_utl;
	/**
	 * A value of 1 makes a tap fetch the daily question; any other value opens content_utl.
	 */
	private int ad_type;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getContent_utl() {
		return content_utl;
	}
	public void setContent_utl(String content_utl) {
		this.content_utl = content_utl;
	}
	public int getAd_type() {
		return ad_type;
	}
	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}
}
