/*
 * Lets the user write a remark with one photo for a book and submit both. On creation,
 * RemarkWorkerThread fetches an upload key and token while the photo dialog is open; the picked
 * photo's path is kept in imagePaths and shown in onResume. Commit with a token and enough text
 * uploads the photo bytes through UploadManager, and RemarkUploadListener posts 3 with the key.
 * BookRemarkHandler then runs RemarkSubmitTask, which sends the remark with that key and, on
 * RIGHT, finishes with RESULT_OK and the returned ids. Commit without a token sets commitState 2
 * and refetches it, and message 1 replays the commit; getHandler lets the nested static classes
 * post to the handler.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.chatmain.activity.TipsMsgActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ImageUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书评论
 */

public class BookRemarkActivity extends Activity implements View.OnClickListener{
	private ImageButton backButton;
	private Button commitButton;
	private Button changeImageButton;
	private ImageView bookImageView;
	
	private EditText remarkEditText;
	
	/**
	 * Shown once on creation and again on each tap on the book image.
	 */
	AlertDialog imageChooseDialog;
	
	/**
	 * Set before the camera starts; onActivityResult adds this path because the camera writes to
	 * it rather than returning data.
	 */
	public String cameraImagePath = "";
	
	/**
	 * Holds at most one path, since each new result clears the list before adding; only index 0 is
	 * used.
	 */
	ArrayList<String> imagePaths = new ArrayList<String>();
	
	public String bookPid = "";
	public String bookTid = "";
	
	/**
	 * Sent to the server as drift_status when the remark is submitted.
	 */
	public String operateTemp = "";
	
	public String imageKey = "";
	/**
	 * Filled by RemarkWorkerThread and stays empty until a fetch succeeds.
	 */
	public String uploadToken = "";
	
	/**
	 * Trimmed text captured at commit; the handler later sends this value, not the live text of
	 * the field.
	 */
	public String remarkText = "";
	
	/**
	 * 0 before any commit, 1 when commit found a token, and 2 when commit is waiting for one;
	 * handler messages 1 and 2 act only on 2.
	 */
	public int commitState = 0;
	private Dialog progressDialog;
	
	private Context context;
	
    private Handler handler = new BookRemarkHandler(this);
    
    public static Handler getHandler(BookRemarkActivity activity) {
    	return activity.handler;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_remark);
		context = this;
		findViews();
		initData();
	}

	private void findViews() {
		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		commitButton = (Button) findViewById(R.id.book_remark_commit);
		bookImageView = (ImageView) findViewById(R.id.book_remark_img_iv);
		changeImageButton = (Button) findViewById(R.id.book_remark_changeimge_btn);
		remarkEditText = (EditText) findViewById(R.id.book_remark_content);
	}

	private void initData() {
		changeImageButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		bookImageView.setOnClickListener(this);
		
		Intent intent = getIntent();
		bookPid = intent.getStringExtra("bp_id");
		bookTid = intent.getStringExtra("bt_id");
		operateTemp = intent.getStringExtra("operate_temp");
		
		
		imageChooseDialog = new AlertDialog.Builder(this).setItems(new String[]{"拍照上传", "本地图片"}, new RemarkImageChooseListener(this)).create();
		
		// Started before the dialog is shown, so the token fetch runs while the user picks a
		// photo.
		startWorker();
		
		imageChooseDialog.show();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back: {
			finish();
			break;
		}
		case R.id.book_remark_img_iv: {
			imageChooseDialog.show();
			break;
		}
		case R.id.book_remark_commit: {
			remarkText = remarkEditText.getText().toString().trim();
			
			// A token longer than 10 characters counts as present; an empty one sends the commit
			// down the refetch branch.
			if(uploadToken.length() > 10) {
				commitState = 1;
    			// Needs at least 3 characters after trimming: "好书" is rejected and "好书啊" passes.
    			if(remarkText.length() > 2) {
	    			progressDialog  = CommonDialog.LoadingDialogWithLogo(context);
	    			progressDialog.show();
	        		uploadRemark();
	    		} else {
	    			Toast.makeText(this, "评论不能为空或少于2字", Toast.LENGTH_SHORT).show();
	    		}
			} else {
				commitState = 2;
				// If a fetch is still alive, no new one starts, and that fetch's message 1 replays
				// the commit instead.
				startWorker();
			}
			break;
		}
		default: {
			break;
		}
	  }
	}
	
	private Thread workerThread;

	private void startWorker() {
        if (workerThread == null || !workerThread.isAlive()) {
        	workerThread = new RemarkWorkerThread(this);
        	workerThread.start();
        }
    }
	
	public static void submitRemark(BookRemarkActivity activity) {
		activity.uploadRemark();
	}
	
	private void uploadRemark() {
		// Only the first path is uploaded; with none, the loading dialog from commit is dismissed
		// and a toast is shown.
		if(imagePaths.size() > 0) {
			byte[] imageBytes = ImageUtil.getImageBytes(imagePaths.get(0));
			UploadManager uploadManager = new UploadManager();
			// The photo goes under imageKey, and the result arrives at RemarkUploadListener.
			uploadManager.put(imageBytes, imageKey, uploadToken, new RemarkUploadListener(this), null);
		} else {
			progressDialog.dismiss();
			Toast.makeText(this, "图书照片不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result carries no path, so the path chosen before launch is used, and data is
		// not checked here.
		if((requestCode == AssociationConstant.START_CAMERA) && (resultCode == RESULT_OK)) {
			if(imagePaths.size() > 0) {
				imagePaths.clear();
			}
			imagePaths.add(cameraImagePath);
		} else if((requestCode == AssociationConstant.START_LOCAL_GALLERY) && (resultCode == RESULT_OK) && (data != null)) {
			Uri selectedImage = data.getData();
	        // A null path leaves the previous choice in place.
	        String picturePath = ImageUtil.getImagePath(this, selectedImage);
			if(picturePath != null) {
				if(imagePaths.size() > 0) {
					imagePaths.clear();
				}
				imagePaths.add(picturePath);
			}
		}
	}

	   @Override
	    protected void onResume() {
	        super.onResume();
	    	MobclickAgent.onPageStart("SplashScreen");
	        MobclickAgent.onResume(this);
	        // Runs after onActivityResult on return, so a newly picked photo shows here.
	        if(imagePaths.size() > 0) {
	        	Picasso.with(this).load(new File(imagePaths.get(0))).into(bookImageView);
	        }
	    }
	    
	    @Override
	    public void onPause() {
	        super.onPause();
	    	MobclickAgent.onPageEnd("SplashScreen");
	        MobclickAgent.onPause(this);
	    }
	    
		public class RemarkSubmitTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {         
				return requestOperate(params);
			}
			
			protected String requestOperate(String... params) {
			    // Parameter order is user id, bp_id, bt_id, drift status, remark text, then the
			    // uploaded photo's key, which goes out as driftbook_img.
			    String userNo = params[0];
			    String bookPid = params[1];
			    String bookTid = params[2];
			    String driftStatus = params[3];
			    String remarkText = params[4];
			    String byteString = params[5];
				String keys[] = new String[]{"user_no", "bp_id", "bt_id", "drift_status", "driftbook_remark", "driftbook_img"};
				String values[] = new String[]{userNo, bookPid, bookTid, driftStatus, remarkText, byteString};
				HttpUtil nh = new HttpUtil();
				return nh.requestByPostEncode(keys, values, "http://203.0.113.10/piaoshu1/index.php/book_c/book_operateProduct");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// An empty result, or one without status, only shows the retry toast.
				if(!result.equals("") && (result.indexOf("status") != -1)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if("RIGHT".equals(jsonObject.getString("status"))) {
							String btId = jsonObject.getString("bt_id");
					    	String bpId = jsonObject.getString("bp_id");
					    	String operateStatus = jsonObject.getString("drift_status");
					    	Intent intent = new Intent(BookRemarkActivity.this, TipsMsgActivity.class);
					    	Bundle bundle = new Bundle();
					    	bundle.putString("bt_id", btId);
					    	bundle.putString("bp_id", bpId);
					    	bundle.putString("operate_status", operateStatus);
					    	intent.putExtras(bundle);
					    	// Hands the returned ids and drift_status back to the caller before
					    	// closing.
					    	setResult(RESULT_OK, intent);
							finish();
						} else if("ERROR".equals(jsonObject.getString("status"))) {
							Toast.makeText(BookRemarkActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(BookRemarkActivity.this, "操作失败,请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BookRemarkActivity.this, "操作失败,请重试", Toast.LENGTH_SHORT).show();
				}
				// The loading dialog is closed on every path, including failures.
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

	/**
	 * Picks the photo: 0 takes one with the camera into /sdcard/piaoshu/usedbook/ (request
	 * START_CAMERA), 1 picks one from the gallery (request START_LOCAL_GALLERY).
	 */
	private static class RemarkImageChooseListener implements DialogInterface.OnClickListener {
		private BookRemarkActivity activity;

		RemarkImageChooseListener(BookRemarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				// Photos are saved to external storage, so the camera is only offered when that
				// storage is mounted.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					Toast.makeText(activity, "请插入SD卡", Toast.LENGTH_LONG).show();
					return;
				}
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/piaoshu/usedbook/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Named by time to the second with the pattern yyyyMMdd-HHmmss and no extension,
				// so two shots in the same second share a name.
				activity.cameraImagePath = new File(dir, new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date())).getAbsolutePath();
				Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				openCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.cameraImagePath)));
				activity.startActivityForResult(openCamera, AssociationConstant.START_CAMERA);
			} else {
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), AssociationConstant.START_LOCAL_GALLERY);
			}
		}
	}

	/**
	 * Asks book_getRemarktoken for the upload key and token of the photo: file_name goes into
	 * imageKey (the key uploadRemark puts the photo under) and file_token into uploadToken.
	 * Posts 1 when both are there, otherwise 2.
	 */
	private static class RemarkWorkerThread extends Thread {
		private BookRemarkActivity activity;

		RemarkWorkerThread(BookRemarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// user_no is the HX id here, not the user's stored number.
			String result = new HttpUtil().requestByPostEncode(new String[]{"user_no", "bp_id"},
					new String[]{HXSDKHelper.getInstance().getHXId(), activity.bookPid},
					AssociationConstant.BOOK_REMARKTOKEN_URL);
			Handler handler = getHandler(activity);
			try {
				if (result.indexOf("status") != -1) {
					JSONObject jsonObject = new JSONObject(result);
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						// These fields are written on this worker thread and read later on the
						// main thread, once commit runs.
						activity.imageKey = jsonObject.getString("file_name");
						activity.uploadToken = jsonObject.getString("file_token");
						handler.sendEmptyMessage(1);
						// Returns so that only success sends 1; every other path falls through to
						// 2.
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * End of the photo upload: a callback with status RIGHT posts 3 with the key, anything else 4.
	 */
	private static class RemarkUploadListener implements UpCompletionHandler {
		private BookRemarkActivity activity;

		RemarkUploadListener(BookRemarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			Handler handler = getHandler(activity);
			if (response != null && "RIGHT".equals(response.optString("status"))) {
				handler.sendMessage(handler.obtainMessage(3, key));
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * 1: token there; a commit that waited for it (commitState 2) goes on. 2: no token.
	 * 3: photo uploaded, the remark is sent with its key. 4: upload failed.
	 */
	private static class BookRemarkHandler extends Handler {
		private BookRemarkActivity activity;

		BookRemarkHandler(BookRemarkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Replays the commit, which now finds the token and takes the upload branch.
				if (activity.commitState == 2) {
					activity.onClick(activity.commitButton);
				}
				break;
			case 2:
				if (activity.commitState == 2) {
					Toast.makeText(activity, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// The key from the upload becomes the last parameter, sent as driftbook_img.
				activity.new RemarkSubmitTask().execute(HXSDKHelper.getInstance().getHXId(), activity.bookPid,
						activity.bookTid, activity.operateTemp, activity.remarkText, (String) msg.obj);
				break;
			case 4:
				if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				Toast.makeText(activity, "发送图片失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
