package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.TipsMsgActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BookRemarkHandler;
import unnamed.DialogFactory;
import unnamed.HttpHelper;
import unnamed.ImageFileHelper;
import unnamed.ImageLoader;
import unnamed.ImageUploadRequest;
import unnamed.RemarkImageChooseListener;
import unnamed.RemarkUploadListener;
import unnamed.RemarkWorkerThread;

/**
 * 图书评论
 */

public class BookRemarkActivity extends Activity implements View.OnClickListener{
	private ImageButton backButton;
	private Button commitButton;
	private Button changeImageButton;
	private ImageView bookImageView;
	
	private EditText remarkEditText;
	
	AlertDialog imageChooseDialog;
	
	public String cameraImagePath = "";
	
	ArrayList<String> imagePaths = new ArrayList<String>();
	
	public String bookPid = "";
	public String bookTid = "";
	
	public String operateTemp = "";
	
	public String userNo = "";
	public String userToken = "";
	
	public String remarkText = "";
	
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
			
			if(userToken.length() > 10) {
				commitState = 1;
    			if(remarkText.length() > 2) {
	    			progressDialog  = DialogFactory.createLoadingDialog(context);
	    			progressDialog.show();
	        		uploadRemark();
	    		} else {
	    			Toast.makeText(this, "评论不能为空或少于2字", Toast.LENGTH_SHORT).show();
	    		}
			} else {
				commitState = 2;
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
		if(imagePaths.size() > 0) {
			byte[] volleyData = ImageFileHelper.readBytes(imagePaths.get(0));
			ImageUploadRequest request = new ImageUploadRequest();
			request.upload(volleyData, userNo, userToken, new RemarkUploadListener(this), null);
		} else {
			Toast.makeText(this, "图书照片不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if((requestCode == 601) && (resultCode == RESULT_OK)) {
			if(imagePaths.size() > 0) {
				imagePaths.clear();
			}
			imagePaths.add(cameraImagePath);
		} else if((requestCode == 602) && (resultCode == RESULT_OK) && (data != null)) {
			Uri selectedImage = data.getData();
	        String[] filePathColumn ={MediaStore.Images.Media.DATA};
	        Cursor cursor =getContentResolver()
	            .query(selectedImage, filePathColumn, null, null, null);
	        cursor.moveToFirst();
	        String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
	        cursor.close();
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
	        if(imagePaths.size() > 0) {
	        	ImageLoader.with(this).load(new File(imagePaths.get(0))).into(bookImageView);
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
			    String userNo = params[0];
			    String bookPid = params[1];
			    String bookTid = params[2];
			    String driftStatus = params[3];
			    String remarkText = params[4];
			    String byteString = params[5];
				String keys[] = new String[]{"user_no", "bp_id", "bt_id", "drift_status", "driftbook_remark", "driftbook_img"};
				String values[] = new String[]{userNo, bookPid, bookTid, driftStatus, remarkText, byteString};
				HttpHelper nh = new HttpHelper();
				String result = nh.post(keys, values, "http://203.0.113.10/piaoshu1/index.php/book_c/book_operateProduct");
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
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
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

	}
