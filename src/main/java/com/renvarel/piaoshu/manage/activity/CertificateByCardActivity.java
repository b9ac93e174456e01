/*
 * Collects a student's name, gender, grade, institute, major, class and student-card photo,
 * uploads the photo to Qiniu cloud storage and then submits the certificate details. An upload
 * token is requested in the background as soon as the screen opens, and its reply lands on the
 * shared handler as file_name and file_token. Submitting uploads the photo with those values. The
 * upload callback posts message 208 with the stored file URL, and the handler then starts
 * SubmitCertificateTask. The four cascading choices are made through ChooseFragment, and picking
 * one level resets every level below it.
 */
package com.renvarel.piaoshu.manage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.ChooseFragment;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.manage.thread.GetIDCardToken;
import com.renvarel.piaoshu.manage.thread.SubmitCertificateTask;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateByCardActivity extends BaseActivity implements View.OnClickListener {

	
	private LinearLayout ll_select_photo;
	private TextView btn_declare;
	private LinearLayout ll_select_major;
	private EditText edt_name;
	private TextView tv_grade;
	private LinearLayout ll_select_grade;
	private LinearLayout ll_select_intitute;
	private TextView tv_institute;
	private TextView tv_major;
	private LinearLayout ll_select_class;
	private TextView tv_class;
	//学生证照片
	private ImageView img_stu_card;
	private RadioButton btn_male;
	private RadioButton btn_female;
	private Dialog mDl;
	private Dialog mdl;
	//照片路径
	private String imgPath;
	//文件名称
	private String file_name;
	//获取的上传token
	private String file_token;
	//提交
	private Button btn_certificate_commit;
	
	/**
	 * Replaced wholesale by the list carried in handler message 203.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	
	//请求访问存储空间权限
	private static int EXTERNAL_STORAGE_REQUEST = 1;
	//获取Token线程
	private Thread mGetTokenThread;
	private Thread mChooseThread;
	
	/**
	 * 0:grade 1:intitute 2：major 3：class
	 */
	private int mChooseType;
	/**
	 * 记录已选择
	 */
	private boolean[] selectTag = new boolean[4];
	//学生所选的信息
	private String select_grade;
	private String select_institute;
	private String select_institute_sn;
	private String select_major;
	private String select_major_sn;
	private String select_class;
	//性别选择
	private RadioGroup genderGroup;
	
	/**
	 * Must all be true before submit is allowed; choosing a higher level sets the lower ones back
	 * to false.
	 */
	private boolean isMajorSelected;
	private boolean isClassSelected;
	private boolean isGradeSelected;
	private boolean isInstituteSelected;
	
	/**
	 * 提交时的进度框
	 */
	private ProgressDialog dialog;
	/**
	 * Set when submit is pressed and read later in the 208 branch, so it holds the name as trimmed
	 * at submit time.
	 */
	private String name;
	
	
	/**
	 * Holds the label text of the checked radio button, not an id or code.
	 */
	private String select_gender;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_certificate_by_card);
		setTitle("漂书认证");
		initView();
		getToken();
	}

	
	/**
	 * 纠错选择策略
	 * @param chooseType
	 */
	private int correctChooseType(int chooseType)
	{
		// Returns the lowest level whose flag is false, so the user is steered to the first
		// unfinished step. For example, with selectTag {true,false,false,false}, tapping major (2)
		// returns 1 and opens the institute chooser instead; only when all four flags are true is
		// the requested type kept.
		for(int ii=0;ii<selectTag.length;ii++)
		{
			if(!selectTag[ii])
			{
				return ii;
			}
		}
		return chooseType;
	}
	/**
	 * 获取存储Token
	 */
	private void getToken()
	{
		// Starts a new request only when none is running, so repeated calls cannot stack parallel
		// token requests; the result arrives as message 206.
		if(mGetTokenThread==null||!mGetTokenThread.isAlive())
		{
			mGetTokenThread = new Thread(new GetIDCardToken(HXSDKHelper.getInstance().getHXId(), handler));
			mGetTokenThread.start();
		}
	}
	
	private void initView() {

		btn_declare = (TextView) findViewById(R.id.btn_declare);
	
		ll_select_photo = (LinearLayout) findViewById(R.id.ll_select_photo);
		
		edt_name=(EditText) findViewById(R.id.edt_name);
		tv_grade=(TextView) findViewById(R.id.tv_grade);
		ll_select_grade=(LinearLayout) findViewById(R.id.ll_select_grade);
		
		ll_select_intitute=(LinearLayout) findViewById(R.id.ll_select_intitute);
		tv_institute=(TextView) findViewById(R.id.tv_institute);
		tv_major=(TextView) findViewById(R.id.tv_major);
		ll_select_major=(LinearLayout) findViewById(R.id.ll_select_major);
		tv_class=(TextView) findViewById(R.id.tv_class);
		ll_select_class=(LinearLayout) findViewById(R.id.ll_select_class);
		btn_certificate_commit=(Button) findViewById(R.id.btn_certificate_commit);
		img_stu_card=(ImageView) findViewById(R.id.img_stu_card);
		genderGroup=(RadioGroup) findViewById(R.id.radioGroup);
		btn_male=(RadioButton) findViewById(R.id.radioMale);
		btn_female=(RadioButton) findViewById(R.id.radioFemale);

		ll_select_photo.setOnClickListener(this);

		ll_select_grade.setOnClickListener(this);
		ll_select_intitute.setOnClickListener(this);
		ll_select_major.setOnClickListener(this);
		ll_select_class.setOnClickListener(this);
		btn_certificate_commit.setOnClickListener(this);
		img_stu_card.setOnClickListener(this);
		
		btn_declare.setOnClickListener(this);
		
		// Male is checked up front and select_gender is filled from it, so gender has a value even
		// if the user never touches the group.
		btn_male.setChecked(true);
		select_gender=btn_male.getText().toString();
		
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// 根据选中的按钮记录性别
				if (btn_female.getId() == checkedId) {

					select_gender=btn_female.getText().toString();

				} else if (btn_male.getId() == checkedId) {
					select_gender=btn_male.getText().toString();
				}
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.btn_declare:
			MessageDialog dialog=new MessageDialog(this);
			dialog.setDialogMessage("漂书平台作为学生图书漂流平台，为保障用户线下交书安全及校园社交的真实性，均采用学生认证机制。");
			dialog.setCancelBtnGone();
			dialog.setDialogTitle("提示");
			dialog.setPosText("好的");
			dialog.showDialog();
			break;
		
		case R.id.ll_select_photo:
		case R.id.img_stu_card:
			Intent intent=new Intent(this,UploadStuCardActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_certificate_commit:
			 name = edt_name.getText().toString().trim();
			 
			// Checks run in order and show only the first failure. The bitwise expression reduces
			// to all four selected flags being true. A missing file_name or file_token means the
			// token reply has not arrived or failed, and this is reported as an upload failure
			// before any progress dialog exists.
			if(TextUtils.isEmpty(name))
			{
				ToastUtil.showShort(this, "名字不能为空");
			}else if(!(isMajorSelected&!(!isClassSelected|!isGradeSelected)&isInstituteSelected))
			{
				ToastUtil.showShort(this, "你还有个人信息未选择");
			}else if(TextUtils.isEmpty(imgPath))
			{
				ToastUtil.showShort(this, "你还未选择照片");
			}
			else if(TextUtils.isEmpty(file_name)||TextUtils.isEmpty(file_token))
			{
				ToastUtil.showShort(this, "上传图片失败");
			}
			else
			{
				// Created only here, so messages 208 and 209, which come only from the upload
				// started on the next line, always find a dialog to dismiss.
				this.dialog=new ProgressDialog(this);
				this.dialog.setMessage("正在提交中");
				this.dialog.show();
				uploadQiniu(imgPath, file_name, file_token);
			}
			break;
		case R.id.ll_select_grade:
			//纠错选择
			showChooseFragment(correctChooseType(0));
			break;
		case R.id.ll_select_intitute:
			//纠错选择
			showChooseFragment(correctChooseType(1));
			break;
		case R.id.ll_select_major:
			//纠错选择
			showChooseFragment(correctChooseType(2));
			break;
		case R.id.ll_select_class:
			//纠错选择
			showChooseFragment(correctChooseType(3));
			break;
	
		default:
			break;
		}
		
	}

	
	/**
	 * 展示所选对话框
	 * 
	 * @param choose_type
	 */
	private void showChooseFragment(int choose_type)
	{
		ChooseFragment chooseFragment = new ChooseFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("choose_type", choose_type);
		bundle.putBooleanArray("select_tag", selectTag);
		// The institute name is passed only once one has been chosen; otherwise the key is absent
		// from the bundle.
		if(isInstituteSelected)
			bundle.putString("institute", select_institute);
		chooseFragment.setArguments(bundle);
		chooseFragment.setOnChooseListenner(new ChooseFragment.OnChooseListenner() {
			
			@Override
			public void onChoose(String targetString, int choose_type,String sn) {
				// Each level resets the labels and flags of the levels beneath it, keeping the
				// hierarchy consistent. For example, choosing an institute clears major and class,
				// so the user must pick them again.
				switch (choose_type) {
				case 0:
					select_grade=targetString;
					tv_grade.setText(targetString);
					tv_institute.setText("请选择");
					tv_major.setText("请选择");
					tv_class.setText("请选择");
					isGradeSelected=true;
					isInstituteSelected=false;
					isMajorSelected=false;
					isClassSelected=false;
					break;
				case 1:
					select_institute=targetString;
					tv_institute.setText(targetString);
					tv_major.setText("请选择");
					tv_class.setText("请选择");
					
					isInstituteSelected=true;
					isMajorSelected=false;
					isClassSelected=false;
					select_institute_sn=sn;
					break;
				case 2:
					select_major=targetString;
					tv_major.setText(targetString);
					tv_class.setText("请选择");
					isMajorSelected=true;
					isClassSelected=false;
					select_major_sn=sn;
					break;
				case 3:
					select_class=targetString;
					tv_class.setText(targetString);
					isClassSelected=true;
					break;
				default:
					break;
				}
			
				// Clears the selectTag entries after the chosen level. For choose_type 1, indices
				// 2 and 3 become false, while index 1 and earlier are left as they were.
				for(int ii=choose_type+1;ii<4;ii++)
					selectTag[ii] = false;
			}
		});
		chooseFragment.show(getSupportFragmentManager(), "ChooseFragment");
	}
	

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode is checked, not requestCode. It tells an album pick from a camera shot,
		// and a null data intent is ignored. The album image is decoded at full size, while the
		// camera image goes through the downsampling helper.
		if(resultCode==UploadStuCardActivity.ALBUM_REESULT_CODE&&data!=null)
		{
			imgPath = data.getStringExtra("stu_card_photo");
			img_stu_card.setVisibility(View.VISIBLE);
			ll_select_photo.setVisibility(View.GONE);
			img_stu_card.setImageBitmap(BitmapFactory.decodeFile(imgPath));
		
			
		}
		if(resultCode==UploadStuCardActivity.CAMERA_RESULT_CODE&&data!=null)
		{
			img_stu_card.setVisibility(View.VISIBLE);
			ll_select_photo.setVisibility(View.GONE);
			imgPath = data.getStringExtra("stu_card_photo");
			img_stu_card.setImageBitmap(getSmallerBitmap(imgPath));
		}
	}
	
	
	
	
	
	
	/**
	 * Created on the main thread during field initialisation, so background threads and the upload
	 * callback reach the UI only through messages handled here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
	{

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mDl != null && mDl.isShowing()) 
		
				mDl.dismiss();
		
			switch (msg.what) {
			case 203:
				ArrayList<String> temp=(ArrayList<String>)msg.obj;
				list.clear();
				list.addAll(temp);
				break;		
			case 204:
			case 205:
			case 404:
				ToastUtil.showShort(CertificateByCardActivity.this, "服务器出错");
				break;

			case 206:
				//获取上传token成功
				HashMap<String,String> tokenMap= (HashMap<String,String>)msg.obj;			
				file_name=tokenMap.get("file_name");
				file_token=tokenMap.get("file_token");
				break;
				
			// No null guard is needed in 208 and 209, because only the upload callback sends them,
			// and that runs after the dialog exists.
			case 207:
				// the token can fail before any submit has created the progress dialog
				if (dialog != null)
					dialog.dismiss();
				
				break;
				
			case 208:
				//图片已上传，提交认证信息
				dialog.dismiss();
				String file_url=(String) msg.obj;
				UserInfoSharedPreferences sp=new UserInfoSharedPreferences(CertificateByCardActivity.this);
				// Both values come from stored user info and fall back to an empty string when
				// absent.
				String user_no=sp.getUserInfoFromLocalPreference("21F76EoHv5tKWSMW", "");
				String school_sn=sp.getUserInfoFromLocalPreference("jdkaHFDe25", "");
				SubmitCertificateTask submitCertificateTask=new SubmitCertificateTask(CertificateByCardActivity.this);
				// Arguments are positional, so their order must match what SubmitCertificateTask
				// expects; the trailing comments name each slot.
				submitCertificateTask.execute(
						
						user_no,           //user_no
						name,              //name
						school_sn,         //school_sn
						file_url,          //photo_url
						select_institute,  //institute
						select_institute_sn,//institute_sn
						select_major,      //major
						select_major_sn,   //major_sn
						select_class,      //class
						select_grade,      //grade
						select_gender);    //gender
				
				break;
				
			case 209:
				//上传图片失败
				dialog.dismiss();
				ToastUtil.showShort(CertificateByCardActivity.this, "上传图片失败");
				break;
		
			default:
				break;
			}
		}
	};
	
	
	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and inSampleSize 2 halves each
	 * dimension. A 4000×3000 photo therefore decodes to 2000×1500, about 6 MB. If that throws,
	 * including OutOfMemoryError, it retries at sample size 4, giving 1000×750, about 1.5 MB. A
	 * failure on the retry is not caught.
	 */
	private Bitmap getSmallerBitmap(String file) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 2;
		Bitmap result;
		// 当手机分辨率很高（或照片很大时），返回的Bitmap很大
		// 解码出错时改用更大的采样率重新解码
		try {
			result = BitmapFactory.decodeFile(file, options);
		} catch (Exception | OutOfMemoryError e) {
			options.inSampleSize = 4;
			result = BitmapFactory.decodeFile(file, options);
		} 
		return result;
	}
	

	

	/**
	 * 上传七牛云
	 * @param filePath 上传文件绝对路径
	 * @param fileName 存入七牛云文件名
	 * @param token  向七牛云获取的上传token
	 */
	private void uploadQiniu(String filePath,String fileName,String token)
	{
        
		// A null path skips the upload entirely, and no handler message is sent.
		if (filePath != null) 
		{
			UploadManager uploadManager = new UploadManager();
			Map<String, String> params = new HashMap<String, String>();
			// Keys prefixed with "x:" are Qiniu custom variables, passed through to the upload
			// callback so the server can tie the file to this user and name.
			params.put("x:user_no", HXSDKHelper.getInstance().getHXId());
			params.put("x:file_name", fileName);		
			// The arguments are params, no MIME type, CRC checking on, and no progress handler or
			// cancellation signal.
			UploadOptions opt = new UploadOptions(params, null, true,null, null);
			// 参数：上传文件路径，文件名，token，上传选项
			uploadManager.put(filePath, fileName, token,
					new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info,JSONObject response) {
							
							
							// The response body must be JSON with status "RIGHT" and a file_url. A
							// null body, any other status or a missing field each result in
							// message 209.
							if(response!=null){
								try {
									String chkStatus = response.getString("status");
									if("RIGHT".equals(chkStatus)){
										Message msg=handler.obtainMessage();
										msg.obj=response.getString("file_url");
										msg.what=208;
										handler.sendMessage(msg);
										
									}else{
										handler.sendEmptyMessage(209);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(209);
								}
	
							}else{
								handler.sendEmptyMessage(209);
							}
						}
					}, opt);
			
			
		}
	}

}
