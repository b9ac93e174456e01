/*
 * Stores the chat id, password and message and timetable settings in the app's default
 * SharedPreferences. Id and password are written with commit, which writes at once and returns
 * whether it succeeded; every setting is written with apply, which writes in the background and
 * returns nothing. Settings read before any write fall back to defaults: notification, sound,
 * vibrate and speaker default to true, curriculum-only to false.
 */
package com.renvarel.piaoshu.chatmain;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvarel.piaoshu.applib.model.HXSDKModel;

/**
 * 环信id、密码与消息、课表设置保存在默认SharedPreferences中
 */
public class DemoHXSDKModel extends HXSDKModel {

	/**
	 * Keys used in the default preferences file; changing one makes earlier saved values
	 * unreadable.
	 */
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private static final String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
	private static final String SHARED_KEY_CURRICULUM_ONLY = "shared_key_curriculum_only";

	/**
	 * Context used to reach the default preferences and package name.
	 */
	private Context context;

	public DemoHXSDKModel(Context ctx) {
		context = ctx;
	}

	private SharedPreferences getPreferences() {
		// Looked up on each call; every method reads and writes the same file.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public String getAppProcessName() {
		// The package name is used as the process name.
		return context.getPackageName();
	}

	@Override
	public boolean saveHXId(String hxId) {
		// commit returns false if the write failed.
		return getPreferences().edit().putString(PREF_USERNAME, hxId).commit();
	}

	@Override
	public String getHXId() {
		// Returns an empty string when no id is saved, whereas getPwd returns null.
		return getPreferences().getString(PREF_USERNAME, "");
	}

	@Override
	public boolean savePassword(String pwd) {
		return getPreferences().edit().putString(PREF_PWD, pwd).commit();
	}

	@Override
	public String getPwd() {
		// null when no password has been saved.
		return getPreferences().getString(PREF_PWD, null);
	}

	@Override
	public void setSettingMsgNotification(boolean paramBoolean) {
		// apply gives no result; a failed write goes unreported.
		getPreferences().edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, paramBoolean).apply();
	}

	@Override
	public boolean getSettingMsgNotification() {
		// Notifications are on until switched off.
		return getPreferences().getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	@Override
	public void setSettingMsgSound(boolean paramBoolean) {
		getPreferences().edit().putBoolean(SHARED_KEY_SETTING_SOUND, paramBoolean).apply();
	}

	@Override
	public boolean getSettingMsgSound() {
		return getPreferences().getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	@Override
	public void setSettingMsgVibrate(boolean paramBoolean) {
		getPreferences().edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, paramBoolean).apply();
	}

	@Override
	public boolean getSettingMsgVibrate() {
		return getPreferences().getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	@Override
	public void setSettingMsgSpeaker(boolean paramBoolean) {
		getPreferences().edit().putBoolean(SHARED_KEY_SETTING_SPEAKER, paramBoolean).apply();
	}

	@Override
	public boolean getSettingMsgSpeaker() {
		return getPreferences().getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}

	@Override
	public void setCurriculumOnly(boolean paramBoolean) {
		// Shares its key with getCurriculumOnlyThisWeek, which defaults to false.
		getPreferences().edit().putBoolean(SHARED_KEY_CURRICULUM_ONLY, paramBoolean).apply();
	}

	@Override
	public boolean getCurriculumOnlyThisWeek() {
		return getPreferences().getBoolean(SHARED_KEY_CURRICULUM_ONLY, false);
	}
}
