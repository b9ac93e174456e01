/*
 * Shares an image, text or link to Sina Weibo, QQ, QQ Zone, WeChat and WeChat Moments through one
 * Umeng UMSocialService. The constructor gets the service for the given path and registers a
 * handler per platform. Each set method builds a platform-specific content object and stores it on
 * that shared service. showShareDialog then lists five platforms and calls directShare on the one
 * the user taps, so content must be set before a platform is picked.
 */
package com.renvarel.piaoshu.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.constant.AppkeyAndSecretConstant;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializationShare {
	/**
	 * Shared by every set method and by the dialog; content stored on it stays there across calls
	 * until replaced.
	 */
	private UMSocialService mController;
	private Context mContext;

	public SocializationShare(Context mContext, String cookiePath) {
		mController = UMServiceFactory.getUMSocialService(cookiePath);
		this.mContext = mContext;
		// Must run after mController is assigned, because the Sina handler is installed on
		// mController's config.
		initSocialSDK();
	}

	private void initSocialSDK() {
		// qq平台设置，到qq互联http://connect.qq.com/intro/login/上申请加入QQ登录，拿到QQ
		// id和key
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext,
				AppkeyAndSecretConstant.QQKEY, AppkeyAndSecretConstant.QQSECRET);
		qqSsoHandler.addToSocialSDK();
		// QQ空间设置，到qq互联http://connect.qq.com/intro/login/上申请加入QQ登录，拿到QQ
		// id和key
		QZoneSsoHandler qzoneHandler = new QZoneSsoHandler((Activity) mContext,
				AppkeyAndSecretConstant.QQKEY, AppkeyAndSecretConstant.QQSECRET);
		qzoneHandler.addToSocialSDK();
		// 微信好友平台设置，到微信平台上申请加入微信登录，或审核通过，获取AppID和AppSecret
		UMWXHandler umwxHandler = new UMWXHandler(mContext,
				AppkeyAndSecretConstant.WXKEY, AppkeyAndSecretConstant.WXSECRET);
		umwxHandler.addToSocialSDK();
		// 微信朋友圈设置，到微信平台上申请加入微信登录，或审核通过，获取AppID和AppSecret
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext,
				AppkeyAndSecretConstant.WXKEY, AppkeyAndSecretConstant.WXSECRET);
		// Both WeChat handlers use the same app id and secret; only this flag makes the second one
		// the Moments target rather than the friend chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 新浪微博
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/**
	 * 设置QQ空间分享目标
	 * 
	 * @param bp
	 *            分享图片
	 * @param targetUrl
	 *            目标路径
	 * @param title
	 *            分享标题
	 * @param shareContent
	 *            分享内容
	 */
	public void setQZoneShareContent(Bitmap bp, String targetUrl, String title,
			String shareContent) {
		UMImage urlImage = new UMImage(mContext, bp);
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置点击消息的跳转URL
		qzone.setTargetUrl(targetUrl);
		qzone.setShareContent(shareContent);
		qzone.setTitle(title);
		qzone.setShareImage(urlImage);
		mController.setShareMedia(qzone);
	}

	/**
	 * 设置QQ分享目标
	 * 
	 * @param bp
	 */
	public void setQShareContent(Bitmap bp) {
		// Image-only variant: the bitmap goes in through setShareMedia, with no title, text or
		// target URL.
		UMImage urlImage = new UMImage(mContext, bp);
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareMedia(urlImage);
		mController.setShareMedia(qqShareContent);
	}

	public void setQShareContent(Bitmap bp, String Url, String title,
			String shareContent) {
		// Unlike the one-argument overload, this sets title, text, image and click-through URL
		// together.
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(mContext, bp));
		qqShareContent.setTargetUrl(Url);
		mController.setShareMedia(qqShareContent);
	}

	/**
	 * 设置腾讯微博分享目标
	 * 
	 * @param bp
	 */
	public void setTencentWbShareContent(Bitmap bp) {
		UMImage urlImage = new UMImage(mContext, bp);
		// Image only, via setShareMedia; no text or URL is set.
		TencentWbShareContent TencentShareContent = new TencentWbShareContent();
		TencentShareContent.setShareMedia(urlImage);
		mController.setShareMedia(TencentShareContent);
	}

	/**
	 * 设置新浪分享目标
	 * 
	 * @param bp
	 */
	public void setSinaShareContent(Bitmap bp, String Url, String title,
			String shareContent) {
		UMImage urlImage = new UMImage(mContext, bp);
		SinaShareContent SinaShareContent = new SinaShareContent();
		SinaShareContent.setShareImage(urlImage);
		SinaShareContent.setTitle(title);
		// No target URL is set on Sina content; the URL is appended straight onto the text with no
		// separator, so "abc" and "x/y" give "abcx/y".
		SinaShareContent.setShareContent(shareContent + Url);
		mController.setShareMedia(SinaShareContent);
	}

	/**
	 * 设置新浪分享目标
	 * 
	 * @param bp
	 */
	public void setSinaShareContent(Bitmap bp) {
		UMImage urlImage = new UMImage(mContext, bp);
		SinaShareContent SinaShareContent = new SinaShareContent();
		// Image-only Sina variant, mirroring the QQ and WeChat single-argument overloads.
		SinaShareContent.setShareMedia(urlImage);
		mController.setShareMedia(SinaShareContent);
	}

	/**
	 * 设置微信分享目标
	 * 
	 * @param bp
	 */
	public void setWXShareContent(Bitmap bp) {
		UMImage urlImage = new UMImage(mContext, bp);
		// Image only; no title, text or link.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);
	}

	/**
	 * 设置微信分享目标
	 * 
	 * @param bp
	 * @param Url
	 * @param title
	 * @param shareContent
	 */
	public void setWXShareContent(Bitmap bp, String Url, String title,
			String shareContent) {
		// Full WeChat friend content: image, click-through URL, title and body text.
		UMImage urlImage = new UMImage(mContext, bp);
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareImage(urlImage);
		weixinContent.setTargetUrl(Url);
		weixinContent.setTitle(title);
		weixinContent.setShareContent(shareContent);
		mController.setShareMedia(weixinContent);
	}

	/**
	 * 设置微信朋友圈分享
	 * 
	 * @param bp
	 */
	public void setWXCShareContent(Bitmap bp) {
		UMImage urlImage = new UMImage(mContext, bp);
		// Moments content carrying only the image.
		CircleShareContent weixinContent = new CircleShareContent();
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);
	}

	/**
	 * 设置微信朋友圈分享
	 * 
	 * @param bp
	 * @param Url
	 * @param title
	 */
	public void setWXCShareContent(Bitmap bp, String Url, String title) {
		UMImage urlImage = new UMImage(mContext, bp);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareImage(urlImage);
		circleMedia.setTargetUrl(Url);
		circleMedia.setTitle(title);
		// The title is reused as the body text, so Moments shows the same string twice and takes
		// no separate text argument.
		circleMedia.setShareContent(title);
		mController.setShareMedia(circleMedia);
	}

	/**
	 * 设置分享内容
	 * 
	 * @param bp
	 *            分享图片
	 * @param shareContent
	 *            分享内容
	 */
	public void setShareContent(Bitmap bp, String shareContent) {
		// Text goes onto the controller itself, not onto a platform content object; the image is
		// then set as a plain UMImage media.
		mController.setShareContent(shareContent);
		// 设置分享图片
		mController.setShareMedia(new UMImage(mContext, bp));
	}

	/**
	 * 设置分享文字
	 * 
	 * @param shareContent
	 */
	public void setShareContent(String shareContent) {
		// Sets only the controller-level text, leaving any stored media unchanged.
		mController.setShareContent(shareContent);
	}

	/**
	 * 设置分享链接
	 * 
	 * @param url
	 *            分享链接
	 */
	public void setShareUrl(String url) {
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置微信图文分享链接
		weixinContent.setTargetUrl(url);
		// Three separate content objects are stored, one each for WeChat, QQ and QQ Zone, each
		// holding only the target URL, with no title, text or image.
		mController.setShareMedia(weixinContent);
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		// 设置QQ图文分享链接
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置QQ空间图文分享链接
		qzone.setTargetUrl(url);
		mController.setShareMedia(qzone);
	}

	/**
	 * 设置分享图片
	 * 
	 * @param bp
	 */
	public void setShareImage(Bitmap bp) {
		// Sets the image on the controller through setShareImage, unlike setShareContent(Bitmap,
		// String), which passes it to setShareMedia.
		mController.setShareImage(new UMImage(mContext, bp));
	}

	/**
	 * 展示分享对话框
	 */
	public void showShareDialog() {
		View shareV = LayoutInflater.from(mContext).inflate(
				R.layout.share_dialog, null);
		ListView lv = (ListView) shareV.findViewById(R.id.share_dialog_lv);
		// This array, the name array and the icon array are parallel: row i of the list shows name
		// i and icon i and shares to platform i, so all three must keep the same length and order.
		// Tapping row 2 ("QQ空间") shares to QZONE.
		final SHARE_MEDIA[] mPlatformsArr = { SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE };
		String[] mPlatformsName = { "新浪微博", "QQ", "QQ空间", "微信", "微信朋友圈" };
		int[] mPlatformIcon = { R.drawable.umeng_socialize_sina_on,
				R.drawable.umeng_socialize_qq_on,
				R.drawable.umeng_socialize_qzone_on,
				R.drawable.umeng_socialize_wechat,
				R.drawable.umeng_socialize_wxcircle };

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Iterates by the icon array length; a shorter name or platform array would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < mPlatformIcon.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("icon", mPlatformIcon[i]);
			listItem.put("name", mPlatformsName[i]);
			listItems.add(listItem);
		}

		// Reacts only when a post finishes: status 200 shows the success toast and any other code
		// shows the failure toast.
		final SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				if (stCode == 200)
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
			}
		};

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mPlatformsArr directly, which holds because the adapter rows
				// are built in the same order.
				mController.directShare(mContext, mPlatformsArr[position],
						mShareListener);
			}
		});
		// Maps the "icon" and "name" keys onto the item layout's image and text views.
		SimpleAdapter adapter = new SimpleAdapter(mContext, listItems,
				R.layout.share_dialog_item, new String[] { "icon", "name" },
				new int[] { R.id.share_dialog_iv, R.id.share_dialog_tv });
		lv.setAdapter(adapter);
		Dialog showDialog = new Dialog(mContext, R.style.loading_dialog);
		showDialog.setContentView(shareV, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The width is changed after show(), to three quarters of the screen width; division comes
		// first, so 1080 gives 1080/4*3 = 810 and 1082 also gives 810.
		showDialog.show();
		WindowManager.LayoutParams lParams = showDialog.getWindow().getAttributes();
		lParams.width = ScreenUtils.getScreenWidth(mContext) / 4 * 3;
		showDialog.getWindow().setAttributes(lParams);
	}

	/**
	 * Returns the same service the set methods fill, so anything set through it also affects what
	 * the dialog shares.
	 */
	public UMSocialService getController() {
		return mController;
	}

}
