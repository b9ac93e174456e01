/*
 * Edits the logged-in user's profile from MyUserInfoActivity and checks both the server's users
 * row and UserInfoSharedPreferences. The avatar test plays the part of the camera and crop apps:
 * it writes a photo to the path named in the camera intent and hands back each result. The other
 * test walks through gender, hometown (province, then city), middle school, class and dormitory.
 * Each choice screen closes itself after a pick, and the profile screen is then resumed so it
 * shows the new values.
 */
package com.renvarel.piaoshu.chatmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.app.Instrumentation;
import android.widget.ListView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.MyUserCityActivity;
import com.renvarel.piaoshu.chatmain.activity.MyUserClassActivity;
import com.renvarel.piaoshu.chatmain.activity.MyUserDormitoryActivity;
import com.renvarel.piaoshu.chatmain.activity.MyUserInfoActivity;
import com.renvarel.piaoshu.chatmain.activity.MyUserMidschoolActivity;
import com.renvarel.piaoshu.chatmain.activity.MyUserProvinceActivity;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.manage.LoginTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileEditTest extends AppTest {

	/** Logs in and opens 我的 → the profile screen. */
	public static MyUserInfoActivity openMyInfo(String phone, String psw) throws Exception {
		// Shared by other tests as well. It logs in, then opens the profile row on the profile
		// tab.
		MainActivity main = LoginTest.openMain(phone, psw);
		click(main, R.id.tab_profile);
		click(main, R.id.re_myinfo);
		return follow(main, MyUserInfoActivity.class);
	}

	@Test
	public void changesTheAvatarWithAPhoto() throws Exception {
		// The permissions are granted up front so that no permission request interrupts the flow.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaScanner.install();
		MyUserInfoActivity info = openMyInfo("13800000001", "123456");
		click(info, R.id.re_avatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照上传
		// the camera app takes the photo, the crop app hands back the cropped picture
		Intent camera = nextStarted(info);
		// The photo is written to the path the camera intent gave in EXTRA_OUTPUT. Its parent
		// directories may not exist yet, hence mkdirs.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a 300 by 300 image as a JPEG at quality 90.
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera's result carries no data, since the photo is already at EXTRA_OUTPUT. The
		// screen is then expected to start the crop step.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted(info);
		// The crop result returns a 150 by 150 bitmap under the key data.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitForToast("更改头像成功");

		// The avatar URL saved on the server must match the one kept in preferences.
		String url = server.store.find("users", "user_no", "13800000001").getString("user_avatar");
		assertEquals(url, new UserInfoSharedPreferences(info).getUserInfoFromLocalPreference("fg4dhfgj96r", ""));
		// The server's file name is the part after the last slash. For example, ".../a.jpg" gives
		// "a.jpg", and that file must be non-empty.
		assertTrue(server.store.files.get(url.substring(url.lastIndexOf('/') + 1)).length > 0);
	}

	@Test
	public void changesGenderHometownMidschoolClassAndDormitory() throws Exception {
		MyUserInfoActivity info = openMyInfo("13800000002", "654321");
		UserInfoSharedPreferences prefs = new UserInfoSharedPreferences(info);
		// find returns the stored row itself, so the values read at the end reflect the edits made
		// below.
		JSONObject user = server.store.find("users", "user_no", "13800000002");

		click(info, R.id.re_sex);
		Dialog sex = ShadowDialog.getLatestDialog();
		// tv_content1 is the choice that stores 男.
		sex.findViewById(R.id.tv_content1).performClick();
		waitForToast("更新成功");
		assertEquals("男", prefs.getUserInfoFromLocalPreference("Pu0H5z3tkf", ""));

		click(info, R.id.re_hometown);
		MyUserProvinceActivity province = follow(info, MyUserProvinceActivity.class);
		ListView provinces = (ListView) province.findViewById(R.id.school_information_lv);
		clickRow(provinces, "广东");
		MyUserCityActivity city = follow(province, MyUserCityActivity.class);
		clickRow((ListView) city.findViewById(R.id.school_information_lv), "深圳");
		waitFor("the city screen to close", city::isFinishing);
		// The province screen closes only after the city screen's result has been handed back to
		// it.
		returnResult(province, city);
		assertEquals(true, province.isFinishing());

		click(info, R.id.re_middle_school);
		MyUserMidschoolActivity midschool = follow(info, MyUserMidschoolActivity.class);
		clickRow((ListView) midschool.findViewById(R.id.myuser_midschool_information_lv), "深圳实验中学");
		waitFor("the middle school screen to close", midschool::isFinishing);

		click(info, R.id.re_class);
		MyUserClassActivity userClass = follow(info, MyUserClassActivity.class);
		clickRow((ListView) userClass.findViewById(R.id.myuser_information_lv), "3班");
		waitFor("the class screen to close", userClass::isFinishing);

		click(info, R.id.re_dormitory);
		MyUserDormitoryActivity dormitory = follow(info, MyUserDormitoryActivity.class);
		type(dormitory, R.id.myuser_dormitory_et, "西3栋201");
		click(dormitory, R.id.myuser_dormitory_right_tv);
		waitFor("the dormitory screen to close", dormitory::isFinishing);

		// The finished choice screens do not resume the profile screen here, so onResume is called
		// by hand before its texts are read.
		new Instrumentation().callActivityOnResume(info);
		assertEquals("广东 深圳", text(info, R.id.tv_hometown));
		assertEquals("深圳实验中学", text(info, R.id.tv_middle_school));
		assertEquals("3班", text(info, R.id.tv_class));
		assertEquals("西3栋201", text(info, R.id.tv_dormitory));
		// The class row reads "3班", but the server stores only "3".
		assertEquals("男|广东|深圳|深圳实验中学|3|西3栋201", user.getString("gender") + "|" + user.getString("province") + "|"
				+ user.getString("city") + "|" + user.getString("midschool") + "|" + user.getString("user_class") + "|"
				+ user.getString("dormitory"));
	}
}
