/*
 * Covers the screens reached from the profile tab: settings, usage tips and the rank detail.
 * Settings includes a password change by SMS code, feedback, the about-us update check, relieve
 * certification and logout. Each test logs in and taps a row through profileRow. The two update
 * tests add a version 2 row to app_versions so the check offers an update. One follows it to a
 * downloaded APK handed to the installer, the other to a download that fails at the server route.
 * shownDialog picks a dialog by the activity it belongs to and a view it holds, because several
 * dialogs can be shown in one test.
 */
package com.renvarel.piaoshu.chatmain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.AboutUsActivity;
import com.renvarel.piaoshu.chatmain.activity.FeedBackActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.SettingActivity;
import com.renvarel.piaoshu.chatmain.activity.UserRankDetailActivity;
import com.renvarel.piaoshu.chatmain.activity.UserRankExplainActivity;
import com.renvarel.piaoshu.common.RelieveCertificationActivity;
import com.renvarel.piaoshu.manage.LoginTest;
import com.renvarel.piaoshu.manage.activity.ChangePswActivity;
import com.renvarel.piaoshu.manage.activity.LoginActivity;
import com.renvarel.piaoshu.manage.activity.UsingTipsActivity;
import com.renvarel.piaoshu.manage.activity.UsingTipsDetailActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The screens reached from the profile tab: settings, usage tips, my rank. */
public class ProfileScreensTest extends AppTest {

	/** Opens the profile tab and taps one of its rows. */
	private static MainActivity profileRow(int row) throws Exception {
		// Every test here logs in as 13800000001.
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_profile);
		click(main, row);
		return main;
	}

	private static void confirmDialog() {
		// Handles only dialogs with the message_dialog_confirm layout, and it does not idle the
		// looper afterwards.
		ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_confirm).performClick();
	}

	@Test
	public void settingsChangePasswordFeedbackAboutUsAndLogOut() throws Exception {
		SettingActivity settings = follow(profileRow(R.id.re_setting), SettingActivity.class);
		click(settings, R.id.tv_change_psw);
		ChangePswActivity change = follow(settings, ChangePswActivity.class);
		assertEquals("修改密码", text(change, R.id.base_title));
		type(change, R.id.register_phonenum, "13800000001");
		click(change, R.id.get_identify_num_btn);
		confirmDialog();
		waitForToast("获取验证码成功");
		// The code entered is the one the server stored for this phone number when it was
		// requested.
		type(change, R.id.identify_num_et, server.store.codes.get("13800000001"));
		type(change, R.id.new_psw, "abcdef");
		type(change, R.id.confirm_new_psw, "abcdef");
		click(change, R.id.confirm_new_psw_btn);
		waitForToast("修改密码成功");

		click(settings, R.id.tv_feedback);
		FeedBackActivity feedback = follow(settings, FeedBackActivity.class);
		// On this screen the left action bar text submits the feedback. An empty submit only shows
		// a toast.
		click(feedback, R.id.action_bar_left_tv);
		assertEquals("请填写建议再提交", latestToast());
		type(feedback, R.id.feed_back_et, "希望增加按专业找书");
		click(feedback, R.id.action_bar_left_tv);
		waitForToast("提交反馈成功");
		assertEquals("希望增加按专业找书", server.store.table("suggestions").get(0).getString("content"));

		click(settings, R.id.tv_about_us);
		AboutUsActivity about = follow(settings, AboutUsActivity.class);
		click(about, R.id.check_for_update_btn);
		// Without a newer version row, the check reports that the app is already up to date.
		waitForToast("当前已是最新版本");

		click(settings, R.id.tv_relieve_certification);
		assertEquals(RelieveCertificationActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		click(settings, R.id.btn_logout);
		confirmDialog();
		assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		// Logging in again with the new password must land on MainActivity, which shows that the
		// change was stored.
		assertEquals(MainActivity.class.getName(), LoginTest.logIn("13800000001", "abcdef").getComponent().getClassName());
	}

	@Test
	public void aboutUsDownloadsANewerVersionOnceStorageIsAllowedAndInstallsIt() throws Exception {
		// The version_code 2 row is what makes the check offer version 2.0.
		server.store.table("app_versions").add(new JSONObject().put("version_code", 2).put("version_name", "2.0")
				.put("update_content", "班级购上线").put("count_url", "/index.php/updateapp_c/countDownload"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage, with room
		// Registers 1000 blocks in total, free and available for the storage directory, so a
		// free-space check finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		SettingActivity settings = follow(profileRow(R.id.re_setting), SettingActivity.class);
		click(settings, R.id.tv_about_us);
		AboutUsActivity about = follow(settings, AboutUsActivity.class);
		click(about, R.id.check_for_update_btn);
		Dialog offer = shownDialog(about, R.id.message_dialog_confirm);
		assertEquals("发现新版本 2.0", ((TextView) offer.findViewById(R.id.message_dialog_title)).getText().toString());
		offer.findViewById(R.id.message_dialog_confirm).performClick(); // 更新
		// The progress dialog is shown before storage permission is asked for.
		Dialog progress = shownDialog(about, R.id.update_dialog_pd);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(about).getAction()); // the system asks
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				shadowOf(about).getLastRequestedPermission().requestedPermissions);
		shadowOf(about.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The grant is delivered by hand with request code 100, as the system would deliver it
		// after the prompt.
		about.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });

		Intent install = nextStarted(about);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// After the download, the bar is at 100, the dialog is closed and the saved file matches
		// the server's piaoshu.apk byte for byte.
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_dialog_pd)).getProgress());
		assertTrue(!progress.isShowing());
		assertArrayEquals(server.store.files.get("piaoshu.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The server must count one download for version 2.
		assertEquals(1, server.store.find("app_versions", "version_code", "2").getInt("download_count"));
	}

	@Test
	public void aboutUsReportsABrokenDownloadInsteadOfInstallingIt() throws Exception {
		server.store.table("app_versions").add(new JSONObject().put("version_code", 2).put("version_name", "2.0")
				.put("update_content", "班级购上线").put("count_url", "/index.php/updateapp_c/countDownload"));
		// The APK route throws, so the download breaks partway.
		server.on("files/piaoshu.apk", r -> {
			throw new IOException("the connection broke");
		});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = profileRow(R.id.re_setting);
		// Permission is granted beforehand, so the download starts right after the confirm without
		// a prompt.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		SettingActivity settings = follow(main, SettingActivity.class);
		click(settings, R.id.tv_about_us);
		AboutUsActivity about = follow(settings, AboutUsActivity.class);
		click(about, R.id.check_for_update_btn);
		shownDialog(about, R.id.message_dialog_confirm).findViewById(R.id.message_dialog_confirm).performClick();
		waitForToast("下载失败");
		// A failed download must not start the installer.
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	/** The dialog of this screen that shows this view, once shown. */
	private static Dialog shownDialog(Activity owner, int id) {
		// A one-element array lets the lambda hand back the dialog. found[0] is assigned just
		// before the view check, and anyMatch stops at the first dialog that passes, so the dialog
		// kept is the matching one.
		Dialog[] found = new Dialog[1];
		waitFor("a dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
				&& ((ContextWrapper) d.getContext()).getBaseContext() == owner && (found[0] = d).findViewById(id) != null));
		return found[0];
	}

	@Test
	public void usageTipsListOpensATipsPage() throws Exception {
		UsingTipsActivity tips = follow(profileRow(R.id.tv_using_tips), UsingTipsActivity.class);
		ListView list = (ListView) tips.findViewById(R.id.lv_tips);
		// The adapter is set only once the tips arrive, so the wait checks it is non-null before
		// counting three.
		waitFor("the tips", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(visibleTexts(list).containsAll(Arrays.asList("如何借书", "书币有什么用")));
		// Position 2 is the third tip. It opens 书币有什么用, whose page address ends in ug_id=3.
		list.performItemClick(null, 2, 0);
		UsingTipsDetailActivity detail = follow(tips, UsingTipsDetailActivity.class);
		assertEquals("书币有什么用", text(detail, R.id.base_title));
		assertEquals(server.base() + "/index.php/online_service_c/online_guidePage?ug_id=3",
				shadowOf((WebView) detail.findViewById(R.id.webView_tips)).getLastLoadedUrl());
	}

	@Test
	public void myRankDetailListsTheRecordAndOpensTheRules() throws Exception {
		UserRankDetailActivity rank = follow(profileRow(R.id.ll_user_rank), UserRankDetailActivity.class);
		ListView list = (ListView) rank.findViewById(R.id.list);
		// Three rank records are expected, including lending 《数据结构》 for +10.
		waitFor("the rank record", () -> list.getAdapter().getCount() == 3);
		assertTrue(visibleTexts(list).containsAll(Arrays.asList("借出《数据结构》", "+10")));
		click(rank, R.id.iv_help);
		UserRankExplainActivity rules = follow(rank, UserRankExplainActivity.class);
		// The rules page is loaded from the api1 path on the server base.
		assertEquals(server.base() + "/api1/index.php/users_c/user_getRankExplain",
				shadowOf((WebView) rules.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}
}
