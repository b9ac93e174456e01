/*
 * Shows and edits the signed-in user's profile. On each resume the profile is reloaded from local
 * preferences into the text views, the rows get click handlers and the avatar source dialog is
 * built. An avatar change goes from camera or gallery through the system crop into a JPEG on
 * external storage. That file is then uploaded with a name and token fetched in the background,
 * and the returned URL is saved. Background threads for the token and the gender update report
 * back through myHandler, which shares file_name, file_token and isTokenSet with the crop and
 * upload path.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.common.util.ImageUtil;
import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.Constant;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.LoadImageUpdateUI;
import com.renvarel.piaoshu.common.util.PermissionUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.curriculum.widget.CurriculumWidget;
import com.renvarel.piaoshu.manage.activity.OrderAddrChooseActivity;
import com.renvarel.piaoshu.manage.widget.CertificateDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Absolute external storage paths are built by string concatenation below.
 */
@SuppressLint("SdCardPath")
public class MyUserInfoActivity extends Activity
{
	// 拍照
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	// 相册
	private static final int PHOTO_REQUEST_GALLERY = 2;
	// 裁剪
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Request codes 100 and 101 are passed to PermissionUtil, but onRequestPermissionsResult does
	 * not branch on them; the grant outcome goes to whichever listener the singleton holds at that
	 * moment.
	 */
	private static final int REQUEST_CAMERA_CODE = 100;
	//获取写权限
	private static final int REQUEST_STORAGE_PERMISSION = 101;
	private RelativeLayout re_avatar, re_name, re_fxid, re_sex, re_hometown, re_middle_school, re_college_district,
			re_institute, re_major, re_class, re_grade, re_dormitory, re_address;
	// 修改Fxid 修改昵称
	private static final int UPDATE_FXID = 4, UPDATE_NICK = 5;

	private TextView tv_name, tv_fxid, tv_gender, tv_hometown, tv_midschool, tv_college_district, tv_institute,
			tv_major, tv_grade, tv_user_calss, tv_dormitory, tv_address;
	private ImageView iv_avatar;
	/**
	 * Recreated on every onResume by init().
	 */
	android.app.AlertDialog chooseImageSource;// 用于选择头像来源的对话框
	/**
	 * Camera output path, set just before the capture intent starts and read back when
	 * START_CAMERA returns, because the camera writes to this file rather than returning data.
	 */
	String photoTempUrl = "";

	/**
	 * Holds at most one path: each result handler clears it before adding, and only index 0 is
	 * sent to crop.
	 */
	ArrayList<String> tempHeadImgUrl = new ArrayList<String>();

	Dialog myProDialog;// 加载框

	/**
	 * Path of the cropped JPEG written in onActivityResult; uploadQiniu sends it and decodes it
	 * into iv_avatar on success.
	 */
	String sendHeadPath = "";// 最终上传的头像地址路径
	// 存储文件名
	private String imageName;
	
	String file_name = "";//七牛的文件名
	String file_token = "";//七牛的token
	/**
	 * When GET_AVATAR_TOKEN_SUCCESS arrives with 2, the handler resets this to 0 and starts the
	 * upload; with 0 or 1 it only stores the token. For example, a crop finishing with an empty
	 * token sets 2, and the fetch result then triggers the upload.
	 */
	int isTokenSet = 0;//0表示未知,1表示一开始就有,2表示是在上传逻辑中取得的Token

	/**
	 * Guards getImgToken so only one token request runs at a time; a call while this thread is
	 * alive is dropped, and the running request's result is the one the handler receives.
	 */
	private Thread myPublicThread;

	String hxid = "";
	String fxid = "";
	String gender = "";
	String sign = "";
	String nick = "";
	String midschool = "";
	String college_district = "";
	String institute = "";
	String major = "";
	String grade = "";
	String user_calss = "";
	String dormitory = "";

	private UserInfo userInfo;

	/**
	 * Same single-request guard as myPublicThread, for updateSex.
	 */
	private Thread myGenderThread;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myinfo);
		// Clears the window background drawable so only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(null);

		// The granted case does nothing here; the camera option later replaces this listener on
		// the shared PermissionUtil instance.
		PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
			@Override
			public void onPermissionAllowed() {
			}

			@Override
			public void onPermissionDenied() {
				ToastUtil.showShort(MyUserInfoActivity.this, "获取读写权限失败");
			}
		});

		// Asked on every creation; a denial only shows a toast and the screen still opens.
		PermissionUtil.getInstance().requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION);

		findView();
	}

	public void onPause()
	{
		super.onPause();
		// Paired with onPageStart in onResume under the same page name, so analytics sees matching
		// start and end events.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	protected void onResume()
	{
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		super.onResume();
		// Refilling the views on every resume shows values written to preferences while the user
		// was on one of the edit screens started from this activity.
		init();
	}

	/**
	 * Created during construction on the main thread, so results posted from the worker threads
	 * are handled there; every message first dismisses the loading dialog.
	 */
	Handler myHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (myProDialog != null)
			{
				if (myProDialog.isShowing())
				{
					myProDialog.dismiss();
				}
			}
			switch (msg.what)
			{
			case Constant.INTERNET_ERROR:
				Toast.makeText(MyUserInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			// The new gender goes to the text view, the in-memory user info and preferences; it is
			// URL-decoded before saving, which leaves a plain value such as "男" unchanged.
			case Constant.UPDATE_USERINFOR_SUCCESS:
				tv_gender.setText((String) msg.obj);
				PiaoshuApplication.getInstance().getUserInfo().setGender((String) msg.obj);

				UserInfoSharedPreferences uis = new UserInfoSharedPreferences(MyUserInfoActivity.this);
				try {
					uis.putUserInfoToLocalPreference("Pu0H5z3tkf", URLDecoder.decode((String) msg.obj, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Toast.makeText(MyUserInfoActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
				break;
			// The token is kept for reuse; the upload starts here only when the crop path asked
			// for it by setting isTokenSet to 2.
			case Constant.GET_AVATAR_TOKEN_SUCCESS:
				Map<String,String> mapTemp = (HashMap<String,String>)msg.obj;
				file_name = mapTemp.get("file_name");
				file_token = mapTemp.get("file_token");
				if(isTokenSet==2)
				{
					isTokenSet = 0;
					uploadQiniu();
				}
				break;
			case Constant.UPLOAD_HEAD_IMG_SUCCESS:
				iv_avatar.setImageBitmap(BitmapFactory.decodeFile(sendHeadPath));
				Toast.makeText(MyUserInfoActivity.this, "更改头像成功", Toast.LENGTH_SHORT).show();
				break;
			case Constant.UPLOAD_HEAD_IMG_FAIL:
				Toast.makeText(MyUserInfoActivity.this, "上传头像失败,请检查网络设置后稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private void findView()
	{
		re_avatar = (RelativeLayout) findViewById(R.id.re_avatar);
		re_name = (RelativeLayout) findViewById(R.id.re_name);
		re_fxid = (RelativeLayout) findViewById(R.id.re_fxid);
		re_sex = (RelativeLayout) findViewById(R.id.re_sex);
		re_hometown = (RelativeLayout) findViewById(R.id.re_hometown);
		re_middle_school = (RelativeLayout) findViewById(R.id.re_middle_school);
		re_college_district = (RelativeLayout) findViewById(R.id.re_college_district);
		re_institute = (RelativeLayout) findViewById(R.id.re_institute);
		re_major = (RelativeLayout) findViewById(R.id.re_major);
		re_class = (RelativeLayout) findViewById(R.id.re_class);
		re_grade = (RelativeLayout) findViewById(R.id.re_grade);
		re_dormitory = (RelativeLayout) findViewById(R.id.re_dormitory);
		re_address = (RelativeLayout) findViewById(R.id.re_address);

		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_fxid = (TextView) findViewById(R.id.tv_fxid);
		tv_gender = (TextView) findViewById(R.id.tv_sex);
		tv_hometown = (TextView) findViewById(R.id.tv_hometown);
		tv_midschool = (TextView) findViewById(R.id.tv_middle_school);
		tv_college_district = (TextView) findViewById(R.id.tv_college_district);
		tv_major = (TextView) findViewById(R.id.tv_major);
		tv_institute = (TextView) findViewById(R.id.tv_institute);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_user_calss = (TextView) findViewById(R.id.tv_class);
		tv_dormitory = (TextView) findViewById(R.id.tv_dormitory);
		tv_address = (TextView) findViewById(R.id.tv_address);

		TextView verificated_btn = (TextView)findViewById(R.id.verificated_btn);
		verificated_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 根据是否认证开启dialog
				if ("1".equals(new UserInfoSharedPreferences(MyUserInfoActivity.this).getUserInfoFromLocalPreference("s0GF8NNFYp",""))) {
					ToastUtil.showShort(MyUserInfoActivity.this,"该账号已认证");
				}else {
					CertificateDialog dialog = new CertificateDialog(MyUserInfoActivity.this);
					dialog.showDialog();
				}
			}
		});
	}

	private void init()
	{
		// Fields below are snapshots taken at resume; showSexDialog compares against gender from
		// here.
		userInfo = new UserInfoSharedPreferences(this).getUserEntityFromLocalPreference();
		hxid = userInfo.getUserNo();
		nick = userInfo.getNickName();
		gender = userInfo.getGender();
		String avatar = userInfo.getUserAvatar();
		college_district = userInfo.getSchool();
		midschool = userInfo.getMidschool();
		institute = userInfo.getInstitute();
		major = userInfo.getMajor();
		grade = userInfo.getGrade();
		dormitory = userInfo.getDormitory();
		user_calss = userInfo.getUserClass();

		tv_name.setText(nick);
		tv_fxid.setText(hxid);
		tv_gender.setText(gender);
		// Hometown is province then city, separated by one space.
		tv_hometown.setText(userInfo.getProvince() + " " + userInfo.getCity());
		tv_midschool.setText(midschool);
		tv_college_district.setText(college_district);
		tv_institute.setText(institute);
		tv_major.setText(major);
		tv_grade.setText(grade);
		tv_dormitory.setText(dormitory);
		// The "班" suffix is added only for a non-empty class, so an empty class leaves the view's
		// text unchanged.
		if (user_calss != null && !"".equals(user_calss))
			tv_user_calss.setText(user_calss + "班");

		// Creates the selected and cropped head image directories before any camera or crop output
		// is written.
		File imgTempPath = new File(Constant.SELECT_HEAD_IMG_PATH);
		if (!imgTempPath.exists())
			imgTempPath.mkdirs();
		File imgCropPath = new File(Constant.CROP_HEAD_IMG_PATH);
		if (!imgCropPath.exists())
			imgCropPath.mkdirs();
		// A non-empty avatar is loaded through LoadImageUpdateUI, an empty string shows the
		// default drawable, and null leaves the view as it is.
		if (avatar != null && avatar.length() > 0)
		{
			try
			{
				LoadImageUpdateUI load = new LoadImageUpdateUI();
				load.loadAvatarLoaclOrWeb(iv_avatar, "", avatar);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if("".equals(avatar))
		{
			iv_avatar.setImageResource(R.drawable.default_useravatar);
		}

		// Item 0 is camera and item 1 is gallery; each returns through onActivityResult with
		// START_CAMERA or START_LOCAL_GALLERY.
		chooseImageSource = new android.app.AlertDialog.Builder(MyUserInfoActivity.this).setItems(new String[] { "拍照上传", "本地图片" }, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				// 0代表拍照上传
				case 0:
					// The camera launch sits in the granted callback, so it runs only when
					// PermissionUtil reports CAMERA allowed.
					PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
						@Override
						public void onPermissionAllowed() {
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The file name is a time stamp to the second with no extension.
								SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
								String filename = timeStampFormat.format(new Date());
								photoTempUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/piaoshu/image/"
										+ filename;
								// EXTRA_OUTPUT makes the camera write the full image to this file,
								// so the result intent is not used for the camera case.
								openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoTempUrl)));
								startActivityForResult(openCameraIntent, Constant.START_CAMERA);
							}
							else
							{
								Toast.makeText(MyUserInfoActivity.this, "请插入SD卡", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onPermissionDenied() {
							ToastUtil.showLong(MyUserInfoActivity.this, "获取相机权限失败，请前往设置打开权限");
						}
					});
					PermissionUtil.getInstance().requestPermission(MyUserInfoActivity.this, Manifest.permission.CAMERA, REQUEST_CAMERA_CODE);
					break;
				case 1:
					Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(openAlbumIntent, Constant.START_LOCAL_GALLERY);
					break;
				default:
					break;
				}
			}
		}).create();
		// Only "0" unlocks editing; any other value, including null, locks gender, dormitory and
		// class.
		String isBind = userInfo.getIsVerificated();
		// 如果已绑定 性别宿舍班级不能点击修改
		if ("0".equals(isBind))
		{
			re_sex.setOnClickListener(new MyListener());
			re_dormitory.setOnClickListener(new MyListener());
			re_class.setOnClickListener(new MyListener());
		}
		else
		{
			// 不可点击 同时隐藏箭头
			re_sex.setClickable(false);
			re_dormitory.setClickable(false);
			re_class.setClickable(false);
			findViewById(R.id.iv_sex).setVisibility(View.GONE);
			findViewById(R.id.iv_dormitory).setVisibility(View.GONE);
			findViewById(R.id.iv_class).setVisibility(View.GONE);
		}
		re_avatar.setOnClickListener(new MyListener());
		re_name.setOnClickListener(new MyListener());
		re_fxid.setOnClickListener(new MyListener());

		re_hometown.setOnClickListener(new MyListener());
		re_middle_school.setOnClickListener(new MyListener());
		re_college_district.setOnClickListener(new MyListener());
		re_major.setOnClickListener(new MyListener());
		re_grade.setOnClickListener(new MyListener());

		re_address.setOnClickListener(new MyListener());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked, which fits the single-permission requests made
		// in this activity.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			PermissionUtil.getInstance().afterPermissionAllowed();
		}else{
			PermissionUtil.getInstance().afterPermissionDenied();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * One stateless listener shared by all rows, dispatching on view id; ids without a case fall
	 * to default.
	 */
	class MyListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// 改头像
			case R.id.re_avatar:
				// Fetching the token as the dialog opens lets the crop result usually find
				// file_token filled and upload at once; the fetch runs even if the dialog is
				// cancelled.
				chooseImageSource.show();
				getImgToken();
				break;
			// 改性别，
			case R.id.re_sex:
				showSexDialog();
				break;

			// 自动跳转
			case R.id.re_hometown:
				startActivity(new Intent(MyUserInfoActivity.this, MyUserProvinceActivity.class));
				break;
			case R.id.re_middle_school:
				startActivity(new Intent(MyUserInfoActivity.this, MyUserMidschoolActivity.class));
				break;
			case R.id.re_class:
				startActivity(new Intent(MyUserInfoActivity.this, MyUserClassActivity.class));
				break;
			case R.id.re_dormitory:
				startActivity(new Intent(MyUserInfoActivity.this, MyUserDormitoryActivity.class));
				break;
			case R.id.re_address:
				Intent intent = new Intent(MyUserInfoActivity.this, OrderAddrChooseActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	// 编辑性别
	private void showSexDialog()
	{
		// show() must come first: AlertDialog installs its own content when shown, which would
		// replace a view set on the window earlier.
		final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,alertdialog.xml文件中定义view内容

		window.setContentView(R.layout.alertdialog);
		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("性别");
		TextView tv_male = (TextView) window.findViewById(R.id.tv_content1);
		tv_male.setText("男");
		tv_male.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v)
			{
				// Picking the current gender only closes the dialog without a request; gender is
				// the value read at the last resume.
				if (!gender.equals("男"))
				{
					updateSex("男");
				}
				dlg.cancel();
			}
		});
		TextView tv_female = (TextView) window.findViewById(R.id.tv_content2);
		tv_female.setText("女");
		tv_female.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!gender.equals("女"))
				{
					updateSex("女");
				}
				dlg.cancel();
			}
		});
	}

	

	public void back(View v)
	{
		finish();
	}

	/**
	 * 获取返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == Constant.START_CAMERA && resultCode == RESULT_OK)
		{
			// The list is reset to the single camera file before it is handed to crop.
			if (tempHeadImgUrl.size() > 0)
			{
				tempHeadImgUrl.clear();
			}
			tempHeadImgUrl.add(photoTempUrl);
			startPhotoZoom(Uri.fromFile(new File(tempHeadImgUrl.get(0))));
		}
		else if (requestCode == Constant.START_LOCAL_GALLERY && resultCode == RESULT_OK)
		{
			if (data != null)
			{
				Uri selectedImage = data.getData();
				// The content URI is turned into a file path; when none is resolved, whatever
				// entry an earlier pick left is cropped, and with an empty list nothing happens.
				String picturePath = ImageUtil.getImagePath(this, selectedImage);
				if (picturePath != null)
				{
					if (tempHeadImgUrl.size() > 0)
					{
						tempHeadImgUrl.clear();
					}
					tempHeadImgUrl.add(picturePath);
				}
				if (!tempHeadImgUrl.isEmpty())
					startPhotoZoom(Uri.fromFile(new File(tempHeadImgUrl.get(0))));
			}
		}
		else if (requestCode == Constant.START_HEAD_CROP && resultCode == RESULT_OK)
		{
			// With return-data set, the 150x150 crop comes back as a bitmap in the "data" extra.
			Bundle extras = data.getExtras();
			if (extras != null)
			{
				Bitmap image = extras.getParcelable("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 100; the bytes are written out to sendHeadPath below.
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				FileOutputStream fileOutputStream = null;
				try {
					SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
					String filename = timeStampFormat.format(new Date());
					// Named like the camera file, with a to-the-second time stamp under the same
					// image folder.
					sendHeadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/piaoshu/image/" + filename;
					fileOutputStream = new FileOutputStream(new File(sendHeadPath));
					fileOutputStream.write(baos.toByteArray());
					fileOutputStream.flush();
					myProDialog = CommonDialog.LoadingDialogWithLogo(MyUserInfoActivity.this);
					myProDialog.show();
					// A token longer than 10 characters counts as cached and uploads at once; an
					// empty or short one sets 2 so the handler uploads after the fetch.
					if(file_token.length() >10)
					{
						isTokenSet = 1;
						uploadQiniu();
					}else{//在这个里面是先获取Token,再直接进行上传
						isTokenSet = 2;
						getImgToken();
					}
				}
				catch (Exception e) {
					// Any failure while writing the file or starting the upload dismisses the
					// loading dialog and shows a failure toast.
					e.printStackTrace();
					if (myProDialog != null && myProDialog.isShowing()) {
						myProDialog.dismiss();
					}
					Toast.makeText(MyUserInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				}
				finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						}catch (Exception x)
						{
							x.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 调用系统裁剪功能
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{
		// Asks the system crop for a 1:1 square scaled to 150x150, returned inline rather than
		// written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, Constant.START_HEAD_CROP);
	}

	private void getImgToken() {
		if (myPublicThread == null || !myPublicThread.isAlive())
		{
			myPublicThread = new Thread()
			{
				public void run()
				{
					HttpUtil httputil = new HttpUtil();
					// Posts the current user's id; a reply whose status is "RIGHT" carries
					// file_name and file_token.
					String result = httputil.requestByPostEncode(new String[]
							{ "user_no" }, new String[]
							{ HXSDKHelper.getInstance().getHXId() },
							"http://app.example/api1/index.php/users_c/user_avatartoken");
					Message msg = myHandler.obtainMessage();
					// An empty reply, one without "status", a non-"RIGHT" status and a JSON error
					// all become INTERNET_ERROR, so the handler shows one message for each.
					if (result.equals("") || result.indexOf("status") == -1)
					{
						msg.what = Constant.INTERNET_ERROR;
					}
					else
					{
						try
						{
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							Map<String, String> map = new HashMap<String, String>();
							if ("RIGHT".equals(status)) {
								msg.what = Constant.GET_AVATAR_TOKEN_SUCCESS;
								map.put("file_name", jsonObject.getString("file_name"));
								map.put("file_token", jsonObject.getString("file_token"));
								msg.obj = map;
							} else {
								msg.what = Constant.INTERNET_ERROR;
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							msg.what = Constant.INTERNET_ERROR;
						}
					}
					// 把返回的值发回给主线程
					myHandler.sendMessage(msg);
				};
			};
			myPublicThread.start();
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadQiniu() {
		// sendHeadPath starts as an empty string, so this only rejects null.
		if (sendHeadPath != null) {
			String data = sendHeadPath;
			UploadManager uploadManager = new UploadManager();
			String key = file_name;
			String token = file_token;
			Map<String,String> map = new HashMap<String, String>();
			// Keys prefixed with "x:" go with the upload as custom variables alongside the file.
			map.put("x:user_no",HXSDKHelper.getInstance().getHXId());
			map.put("x:file_name",key);
			// Passes the custom variables, no mime type, CRC checking on, and no progress or
			// cancel handlers.
			UploadOptions option = new UploadOptions(map,null,true,null,null);

			uploadManager.put(data,key,token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					//response的具体字段取决于上传策略的设置
					if (myProDialog.isShowing()) {
						myProDialog.dismiss();
					}
					if (response == null) {
						Toast.makeText(MyUserInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						// A reply without "status" or "file_url" throws JSONException and is
						// reported as a failed upload.
						String status = response.get("status").toString();
						String file_url = response.get("file_url").toString();
						if("RIGHT".equals(status)){
							iv_avatar.setImageBitmap(BitmapFactory.decodeFile(sendHeadPath));
							// The returned URL replaces the avatar in memory and, URL-decoded, in
							// preferences, so the next init() loads the new image.
							PiaoshuApplication.getInstance().getUserInfo().setUserAvatar(file_url);
							UserInfoSharedPreferences uis = new UserInfoSharedPreferences(MyUserInfoActivity.this);
							try {
								uis.putUserInfoToLocalPreference("fg4dhfgj96r", URLDecoder.decode(file_url, "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Toast.makeText(MyUserInfoActivity.this, "更改头像成功", Toast.LENGTH_SHORT).show();
							// An explicit broadcast to CurriculumWidget with the update action
							// asks the widget to refresh after the avatar change.
							Intent intent = new Intent(MyUserInfoActivity.this, CurriculumWidget.class);
							intent.setAction("com.renvarel.piaoshu.action.updatebegin");
							sendBroadcast(intent);
						}else{
							Toast.makeText(MyUserInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(MyUserInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			},option);
		} else {
			Toast.makeText(this, "头像不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	public void updateSex(final String nGender)
	{
		// A second choice while a request is running is ignored.
		if (myGenderThread == null || !myGenderThread.isAlive())
		{
			myGenderThread = new Thread()
			{
				public void run()
				{
					HttpUtil httputil = new HttpUtil();
					String result = httputil.requestByPostEncode(new String[]
							{ "user_no", "gender" },
							new String[]
									{ HXSDKHelper.getInstance().getHXId(), nGender },
							"http://app.example/api1/index.php/users_c/user_updateUserinfo");
					Message msg = myHandler.obtainMessage();
					if (result.equals("") || result.indexOf("status") == -1)
					{
						msg.what = Constant.INTERNET_ERROR;
					}
					else
					{
						try
						{
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							if ("RIGHT".equals(status)) {
								msg.what = Constant.UPDATE_USERINFOR_SUCCESS;
								// The chosen gender travels in obj so the handler can show and
								// store it.
								msg.obj = nGender;
							} else {
								msg.what = Constant.INTERNET_ERROR;
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							msg.what = Constant.INTERNET_ERROR;
						}
					}
					// 把返回的值发回给主线程
					myHandler.sendMessage(msg);
				};
			};
			myGenderThread.start();
		}
	}
}
