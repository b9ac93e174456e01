/*
 * Holds process-wide state: the logged-in user's info, the contact map, a server key and a few UI
 * flags, all reached through the static getInstance() that onCreate fills in. onCreate also sets
 * up the chat SDK through DemoHXSDKHelper and gives the shared ImageLoader an unlimited disk
 * cache. Code that calls getInstance() or the ImageLoader must therefore run after the application
 * has been created. The user name and password are not kept here; they are forwarded to
 * HXSDKHelper, which stores them in its model.
 */
package com.renvarel.piaoshu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.DemoHXSDKHelper;
import com.renvarel.piaoshu.chatmain.domain.User;
import com.renvarel.piaoshu.common.LoginTeachManage;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.SDCardUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：保存登录用户、好友列表与服务器KEY，初始化环信与图片加载
 */
public class PiaoshuApplication extends Application {

	/**
	 * Null until onCreate runs, then set once for the life of the process.
	 */
	private static PiaoshuApplication instance;

	private UserInfo userInfo = new UserInfo();
	private Map<String, User> contactList = new HashMap<String, User>();
	/**
	 * Empty string until setKey is called; it is null only if a caller passes null.
	 */
	private String key = "";

	/** 是否已登录后台 */
	public boolean isLogin = false;
	/** 微信授权返回的code */
	public String code;
	/** 课表周数设置中选中的位置 */
	public int checkedWeekPosition = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 环信初始化
		new DemoHXSDKHelper().onInit(this);
		// 图片缓存放在SDCardUtils.getImageCachePath下，文件名为url的hashCode
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(SDCardUtils.getImageCachePath(this), null,
						new HashCodeFileNameGenerator())).build());
	}

	public static PiaoshuApplication getInstance() {
		return instance;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/** 服务器下发的34位KEY */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/** 当前登录用户名（即环信id） */
	public String getUserName() {
		// Delegates to the helper, which reads the id from its model once and then serves the
		// cached value.
		return HXSDKHelper.getInstance().getHXId();
	}

	public void setUserName(String username) {
		HXSDKHelper.getInstance().setHXId(username);
	}

	public void setPassword(String pwd) {
		HXSDKHelper.getInstance().setPassword(pwd);
	}

	/** 退出环信登录 */
	public void logout(EMCallBack callback) {
		// The flag is cleared before the logout request is sent, so it reads false even if the SDK
		// logout later reports an error.
		isLogin = false;
		HXSDKHelper.getInstance().logout(callback);
	}

	/**
	 * 检查是否已认证，未认证时打开教务系统认证页
	 */
	public boolean chkVerifi(Context context) {
		// Any stored value other than "1" counts as not certified, including the empty default
		// when nothing was ever stored.
		String isCertificated = new UserInfoSharedPreferences(context).getUserInfoFromLocalPreference(
				"s0GF8NNFYp", "");
		if ("1".equals(isCertificated)) {
			return true;
		}
		Intent intent = new Intent(context, LoginTeachManage.class).putExtra("from", "ChkVerif");
		// Starting an activity from a non-Activity context, such as the Application itself, needs
		// FLAG_ACTIVITY_NEW_TASK or Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// False means the certification page has just been opened instead of the caller's action
		// going ahead.
		return false;
	}
}
