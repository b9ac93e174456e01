/*
 * Base activity for the chat screens: a back handler, an update check and routing of permission
 * results. getUpdate asks the server for version info and, if the first entry is newer than the
 * installed version code, offers an update dialog; accepting it starts downloadApk, which shows
 * progress and installs on success. Permission results go to PermissionUtil.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.util.PermissionUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.updateapp.UpdateDialog;
import com.renvarel.piaoshu.updateapp.action.ResponseCallBackListener;
import com.renvarel.piaoshu.updateapp.action.UpdateAction;
import com.renvarel.piaoshu.updateapp.domain.CommonResponse;
import com.renvarel.piaoshu.updateapp.domain.UpdateInfo;

import java.util.ArrayList;

/**
 * 聊天模块页面的基类：返回按钮与版本更新检查
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		// Public with a single View parameter, the signature a layout's android:onClick attribute
		// needs.
		finish();
	}

	/**
	 * 检查更新，isAuto为true时没有新版本不提示
	 */
	public void getUpdate(final boolean isAuto) {
		// The same UpdateAction is used for the check and for the later download and install.
		final UpdateAction updateAction = new UpdateAction(this);
		updateAction.checkUpdateInfo(new ResponseCallBackListener<CommonResponse<ArrayList<UpdateInfo>>>() {

			@Override
			public void onSuccess(CommonResponse<ArrayList<UpdateInfo>> data) {
				// Only the first list entry is compared. Example: installed 12, server 13 shows
				// the dialog; server 12 shows the up-to-date toast only on a manual check.
				if ("RIGHT".equals(data.getStatus()) && data.getList() != null && !data.getList().isEmpty()
						&& data.getList().get(0).getVersion_code() > getVersionCode()) {
					final UpdateInfo info = data.getList().get(0);
					MessageDialog dialog = new MessageDialog(BaseActivity.this);
					dialog.setDialogTitle("发现新版本 " + info.getVersion_name());
					dialog.setDialogMessage(info.getUpdate_content());
					dialog.setPosText("更新");
					dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

						@Override
						public void onClick() {
							// The download starts only when the positive button is pressed.
							downloadApk(updateAction, info);
						}
					});
					dialog.showDialog();
				} else if (!isAuto) {
					ToastUtil.showShort(BaseActivity.this, "当前已是最新版本");
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				// Network failures are reported only on a manual check.
				if (!isAuto) {
					ToastUtil.showShort(BaseActivity.this, R.string.net_error);
				}
			}
		});
	}

	private void downloadApk(final UpdateAction updateAction, final UpdateInfo info) {
		// The progress dialog is shown before the download starts.
		final UpdateDialog updateDialog = new UpdateDialog(this).setTitle("正在下载新版本").showDialog();
		// The version code as text names the download and is passed again to installApk to find
		// the same file.
		final String version = String.valueOf(info.getVersion_code());
		updateAction.downloadApk(info.getCount_url(), version, new UpdateAction.UpdateListener() {

			@Override
			public void listener(float progress, String state) {
				// Progress 0 to 1 is shown as a percent, e.g. 0.42 becomes 42; any other state
				// ends the download and closes the dialog.
				if (UpdateAction.LOADING.equals(state)) {
					updateDialog.setProgress((int) (progress * 100));
					return;
				}
				updateDialog.dismissDialog();
				if (UpdateAction.RIGHT.equals(state)) {
					updateAction.installApk(version);
				} else if (UpdateAction.NO_ENOUGH.equals(state)) {
					ToastUtil.showShort(BaseActivity.this, "存储空间不足");
				} else {
					ToastUtil.showShort(BaseActivity.this, "下载失败");
				}
			}
		});
	}

	/**
	 * 权限申请的结果交给PermissionUtil（下载新版本前申请读写权限）
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked; an empty result counts as denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			PermissionUtil.getInstance().afterPermissionAllowed();
		} else {
			PermissionUtil.getInstance().afterPermissionDenied();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Returns 0 if the package lookup fails, so any server version code above 0 counts as newer.
	 */
	private int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
