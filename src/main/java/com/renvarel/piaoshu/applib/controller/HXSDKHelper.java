/*
 * Keeps one helper reachable through getInstance(), starts the chat SDK client in onInit, and
 * caches the user id and password that a model created by the subclass persists. Getters load
 * lazily from the model. Setters update the cache only after the model reports a successful save.
 * onInit must run before any getter or setter, because hxModel stays null until then.
 */
package com.renvarel.piaoshu.applib.controller;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.renvarel.piaoshu.applib.model.HXSDKModel;

/**
 * 环信SDK的初始化、登录信息与设置的统一入口
 */
public abstract class HXSDKHelper {

	/**
	 * Set by the constructor, so getInstance() returns the most recently constructed subclass
	 * instance.
	 */
	private static HXSDKHelper me = null;

	protected Context appContext = null;

	protected HXSDKModel hxModel = null;

	protected String hxId = null;

	protected String password = null;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		appContext = context;
		hxModel = createModel();
		EMClient.getInstance().init(context, new EMOptions());
		return true;
	}

	/** 由子类创建保存环信数据的model */
	protected abstract HXSDKModel createModel();

	public HXSDKModel getModel() {
		return hxModel;
	}

	public String getHXId() {
		if (hxId == null) {
			hxId = hxModel.getHXId();
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		// If the model fails to save, the cached id keeps its old value.
		if (hxModel.saveHXId(hxId)) {
			this.hxId = hxId;
		}
	}

	public String getPassword() {
		if (password == null) {
			password = hxModel.getPwd();
		}
		return password;
	}

	public void setPassword(String password) {
		if (hxModel.savePassword(password)) {
			this.password = password;
		}
	}

	/** 是否登录过环信 */
	public boolean isLogined() {
		return EMClient.getInstance().isLoggedInBefore();
	}

	public void logout(final EMCallBack callback) {
		// Clearing through setPassword also nulls the cache when the save succeeds, so the next
		// getPassword reads the model again.
		setPassword(null);
		EMClient.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}
}
