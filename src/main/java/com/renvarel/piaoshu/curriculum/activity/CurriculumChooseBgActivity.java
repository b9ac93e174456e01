/*
 * Shows a three-column grid of timetable backgrounds fetched from the server, and lets the user
 * pick a gallery image and crop it as the background instead. initView must run before
 * getBgUrlThread starts, because mHandler uses the list, grid and loading dialog that initView
 * creates. The worker thread parses the server reply and compares it with a list cached through
 * ObjectSavingHelper. It then posts either the cached list or the new one to mHandler, which
 * builds the adapter on the UI thread. A gallery pick goes to startPhotoZoom, then to the crop
 * screen, and then to the START_HEAD_CROP branch. That branch records the cropped file name in the
 * "curriculum" preferences, and onResume reads it back.
 */
package com.renvarel.piaoshu.curriculum.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvarel.piaoshu.chatmain.Constant;
import com.renvarel.piaoshu.common.util.ImageUtil;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.util.ObjectSavingHelper;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.SDCardUtils;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.curriculum.adapter.CurriculumBgChooseAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 选择背景
 */
public class CurriculumChooseBgActivity extends BaseActivity implements View.OnClickListener {
	private GridView mGridView;
	private CurriculumBgChooseAdapter adapter;

	private int screenWidth;
	private Context mContext;

	private Dialog dl;

	/**
	 * Grid data, created empty in initView and appended to on RIGHT; the adapter and the
	 * START_HEAD_CROP branch both work on this same list.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Read on the worker thread; it is only sent to the UI when its first bg_small matches the
	 * server's.
	 */
	private ArrayList<HashMap<String, String>> lastList;// 用于保存上次访问的结果
	private RelativeLayout chooseFromGalleryRl;

	/**
	 * Values of msg.what shared by getBgUrlThread and mHandler.
	 */
	private final int RIGHT = 1;
	private final int ERROR = 2;

	/**
	 * Built while the activity is constructed, so it handles messages on the main thread, and the
	 * worker thread's results can touch views here.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The loading dialog shown in initView is closed on both success and error.
			if (dl != null && dl.isShowing())
				dl.dismiss();

			switch (msg.what) {
			case RIGHT:
				// addAll appends rather than replaces, so every RIGHT message adds its items to
				// any already shown; one thread is started per onCreate.
				list.addAll((ArrayList<HashMap<String, String>>) msg.obj);

				// The adapter is rebuilt with chooseFromLocationIv passed in, and START_HEAD_CROP
				// later calls notifyDataSetChanged on it.
				adapter = new CurriculumBgChooseAdapter(list, chooseFromLocationIv, mContext);
				mGridView.setAdapter(adapter);

				break;
			case ERROR:
				ToastUtil.showShort(mContext, R.string.net_error);
				break;
			}

		};
	};

	/**
	 * Runs on a worker thread started in onCreate. It posts RIGHT with the list, or ERROR when
	 * status is not "RIGHT". A response without "status", or one that fails to parse, also posts
	 * ERROR.
	 */
	Runnable getBgUrlThread = new Runnable() {
		@Override
		public void run() {
			UserInfoSharedPreferences infoSharedPreferences = new UserInfoSharedPreferences(mContext);
			UserInfo info = infoSharedPreferences.getUserEntityFromLocalPreference();

			String url = "http://server.example/app/index.php/teachmanage_c/teach_getBackground";

			HttpUtil request = new HttpUtil();
			// Keys and values are parallel arrays, so user_no pairs with getUserNo() and school_sn
			// with getSchoolSn().
			String jsonResult = request.requestByPostEncode(
					new String[] { "user_no", "school_sn" }, new String[] {
							info.getUserNo(), info.getSchoolSn(), }, url);

			JSONObject jsonObject;
			try {
				if (jsonResult.contains("status")) {
					jsonObject = new JSONObject(jsonResult);
					String status = jsonObject.getString("status");
					if (status.equals("RIGHT")) {
						ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();
						JSONArray array = jsonObject.getJSONArray("list");
						// Each element is reparsed from its string form; both flags start as the
						// string "false" rather than a boolean.
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("bg_small",
									new JSONObject(array.get(i).toString()).getString("bg_small"));
							map.put("bg_big", new JSONObject(array.get(i).toString())
									.getString("bg_big"));
							map.put("isLoaded", "false");// isLoaded是记录当前图片是否已经加载
							map.put("isChoose", "false");// isChoose是记录当前图片是否已经选中

							temp.add(map);
						}

						// Read here on the worker thread, so the file access stays off the UI
						// thread.
						lastList = getBgUriListFromLocate(mContext);

						Message msg = mHandler.obtainMessage();

						// If the server's first bg_small equals the cached first one, the cached
						// list is shown and keeps its stored isChoose and isLoaded flags.
						// Otherwise the new list overwrites the cache with every flag reset to
						// "false".
						if (lastList != null && lastList.size() > 0) {
							// 如果网络端的最新背景图的url与本地缓存的url是一致的，则直接显示本地缓存的url。
							if (temp.get(0).get("bg_small")
									.equals(lastList.get(0).get("bg_small"))) {
								msg.obj = lastList;
							} else {
								saveBgUriListToLocate(temp, mContext);

								msg.obj = temp;
							}
						} else {
							saveBgUriListToLocate(temp, mContext);
							msg.obj = temp;
						}
						msg.what = RIGHT;

						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(ERROR);
					}
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(ERROR);
			}
		}

	};
	private ImageView chooseFromLocationIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_curriculum_choose_bg);

		// Must be set before initView, which sizes the grid columns from it.
		screenWidth = ScreenUtils.getScreenWidth(this);
		mContext = this;

		initView();

		setTitle("课表背景");

		// When offline no thread starts, so the dialog is dismissed here and the grid stays empty.
		if (HttpUtil.isConnected(this)) {
			new Thread(getBgUrlThread).start();
		} else {
			if (dl != null && dl.isShowing())
				dl.dismiss();
			ToastUtil.showShort(this, R.string.net_error);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		String bgStr = getSharedPreferences("curriculum", Context.MODE_PRIVATE).getString(
				"bg", "");
		File cacheDir = SDCardUtils.getImageCachePath(CurriculumChooseBgActivity.this);

		// An empty "bg" means nothing has been saved. The preview is only restored when
		// "bgFromLocation" is true, which the START_HEAD_CROP branch sets.
		if (!bgStr.equals("")) {
			File bgFile = new File(cacheDir, bgStr);

			boolean bgFormLocation = getSharedPreferences("curriculum", Context.MODE_PRIVATE)
					.getBoolean("bgFromLocation", false);

			if (bgFormLocation) {
				Uri uri = Uri.fromFile(bgFile);
				chooseFromLocationIv.setImageURI(uri);
			}
		}
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	private void initView() {
		// The loading dialog stays visible until mHandler or the offline branch in onCreate
		// dismisses it.
		dl = CommonDialog.LoadingDialogWithLogo(mContext);
		dl.show();

		chooseFromGalleryRl = (RelativeLayout) findViewById(R.id.curriculum_choose_from_gallery);
		chooseFromGalleryRl.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.recommend_bg_gv);
		// Each of the 3 columns is a third of the screen; at 1080 px wide that is 360 px per
		// column, with 9 px gaps.
		mGridView.setColumnWidth(screenWidth / 3);
		mGridView.setNumColumns(3);
		mGridView.setHorizontalSpacing(9);
		mGridView.setVerticalSpacing(9);
		list = new ArrayList<HashMap<String, String>>();

		chooseFromLocationIv = (ImageView) findViewById(R.id.choose_bg_location_iv);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<HashMap<String, String>> getBgUriListFromLocate(Context context) {
		// The same file name in the app cache dir is used by saveBgUriListToLocate; callers treat
		// a null result as no cache.
		File listFile = new File(context.getCacheDir(),
				"DASagGKJAL");
		ArrayList<HashMap<String, String>> mList = null;
		if (listFile != null) {
			mList = (ArrayList<HashMap<String, String>>) ObjectSavingHelper.readObject(listFile);
		}
		return mList;
	}

	public void saveBgUriListToLocate(ArrayList<HashMap<String, String>> list, Context context) {
		File listFile = new File(context.getCacheDir(),
				"DASagGKJAL");
		if (listFile != null) {
			ObjectSavingHelper.writeObject(listFile, list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.curriculum_choose_from_gallery:
			// The result comes back in onActivityResult under START_LOCAL_GALLERY.
			Intent openPicture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// START_LOCAL_GALLERY is the gallery pick handled in onActivityResult.
			startActivityForResult(openPicture, Constant.START_LOCAL_GALLERY);
			break;

		default:
			break;
		}

	}

	public void startPhotoZoom(Uri uri) {

		// The name is hashed from the fixed text "locationImage", so every crop overwrites the
		// same file. Case START_HEAD_CROP regenerates that name to find it.
		HashCodeFileNameGenerator generator = new HashCodeFileNameGenerator();
		String newBgName = generator.generate("locationImage");

		File cacheDir = SDCardUtils.getImageCachePath(CurriculumChooseBgActivity.this);

		// Same directory and name that onResume and the START_HEAD_CROP branch rebuild to read the
		// crop back.
		Uri cropOutputUri = Uri.fromFile(new File(cacheDir, newBgName));

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 3);
		// outputX , outputY 是剪切图片的宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 900);
		// The cropped image is written to the EXTRA_OUTPUT file rather than returned in the
		// Intent, so START_HEAD_CROP reads it from disk.
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);// 去除人脸识别
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
		startActivityForResult(intent, Constant.START_HEAD_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed picks and crops fall through with no change.
		if (resultCode == RESULT_OK)

			switch (requestCode) {

			case Constant.START_LOCAL_GALLERY: // 返回值是对图片的解码。
				if (data != null) {
					Uri selectedImage = data.getData();
					// A null path, when the picked URI cannot be resolved to a file, skips
					// cropping.
					String picturePath = ImageUtil.getImagePath(this, selectedImage);
					if (picturePath != null) {
						startPhotoZoom(Uri.fromFile(new File(picturePath)));
					}
				}
				break;

			case Constant.START_HEAD_CROP:
				// Must produce the same name as startPhotoZoom so the file just written by the
				// crop is the one recorded and shown.
				HashCodeFileNameGenerator generator = new HashCodeFileNameGenerator();
				String newBgName = generator.generate("locationImage");

				// 保存用户最新的选择
				getSharedPreferences("curriculum", Context.MODE_PRIVATE).edit()
						.putString("bg", newBgName).putBoolean("bgFromLocation", true).apply();

				// 判断选中的状态
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("isChoose", "false");
				}

				saveBgUriListToLocate(list, mContext);

				// 更新adapter
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				File cacheDir = SDCardUtils.getImageCachePath(CurriculumChooseBgActivity.this);

				if (!newBgName.equals("")) {
					File bgFile = new File(cacheDir, newBgName);

					// The crop is decoded from disk, because "return-data" is false and no bitmap
					// comes back in the Intent.
					chooseFromLocationIv.setImageBitmap(BitmapFactory.decodeFile(bgFile.getPath()));
				}

				break;
			}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page timing opened in onResume under the same page name.
		MobclickAgent.onPageEnd("SplashScreen"); // 统计页面
		MobclickAgent.onPause(this);
	}

}
