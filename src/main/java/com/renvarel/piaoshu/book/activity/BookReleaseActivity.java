/*
 * Screen for publishing one book: it fills the form from the launching intent, takes a cover photo
 * from the camera or the gallery, checks the name and ISBN on commit, then copies the form into
 * string fields and starts a publish thread behind a progress dialog. onCreate needs its order:
 * initViews finds every view, bindListeners builds the dialogs, adapter and listeners on those
 * views, and initFromIntent fills the form and in "auto" mode starts the prepare thread. The
 * static accessors hand private views and the submitted values to the helper threads, listeners
 * and handler that are built with this activity. imagePaths carries the chosen cover from
 * onActivityResult to onResume, submit and uploadImage.
 */
package com.renvarel.piaoshu.book.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.common.util.ImageUtil;
import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DialogFactory;
import unnamed.FileUtils;
import unnamed.FeeTypeSelectedListener;
import unnamed.DriftScopeTouchListener;
import unnamed.ImageLoader;
import unnamed.IsbnValidator;
import unnamed.NegativeClickListener;
import unnamed.PhotoChoiceListener;
import unnamed.PositiveClickListener;
import unnamed.PrepareThread;
import unnamed.PublishThread;
import unnamed.ReleaseHandler;
import unnamed.UploadCallback;
import unnamed.UploadParams;
import unnamed.UploadThread;
import unnamed.Uploader;
import unnamed.UserSession;

/**
 * 漂书发布界面
 * 
 */
public class BookReleaseActivity extends Activity implements View.OnClickListener{
	CheckBox shareCheckBox;
	CheckBox requireCheckBox;
	@SuppressWarnings("deprecation")
	AlertDialog photoDialog;
	private ImageButton backButton;
	private TextView titleView;
	private Button actionButton;
	private Button commitButton;
	
	/**
	 * 图书封面显示ImageView
	 */
	private ImageView coverImage;

	/**
	 * 更换图片Button
	 */
	private Button changeCoverButton;
	   /**
     * ISBN编号
     */
    private EditText isbnInput;

    /**
     * 图书名称
     */
    private EditText nameInput;

    /**
     * 作者
     */
    private EditText authorInput;

    /**
     * 出版社
     */
    private EditText pressInput;

    /**
     * 出版日期
     */
    private EditText publishTimeInput;

    /**
     * 收费/免费类型选择Spinner
     */
    private Spinner feeTypeSpinner;

    /**
     * 漂流范围，索要时显示
     */
    private TextView driftScopeText;
    
    /**
     * 漂流范围，自动填写时显示
     */
    private Spinner driftScopeSpinner;

    /**
     * 漂书周期选择Spinner
     */
    private Spinner timeLengthSpinner;

    /**
     * 漂书周期显示Layout
     */
    private LinearLayout timeLengthLayout;
    
    /**
     * 分享类型选择Layout
     */
    private LinearLayout shareLayout;
    
    /**
     * 索要类型选择Layout
     */
    private LinearLayout requireLayout;
    
    /**
     * 价格显示EditText
     */
    private EditText feeInput;
	
	String logTag = BookReleaseActivity.class.getSimpleName() + "--";
	
	/**
	 * This same list object is handed to spinnerAdapter in bindListeners, so the adapter reads its
	 * entries from here; other code reaches it through getScopeItems.
	 */
	private List<String> scopeItems = new ArrayList<String>();
	private List<String> timeItems = new ArrayList<String>();
	
	private ArrayAdapter<String> spinnerAdapter;
	
	private static final int MSG_NONE = 0;	
	
	private static final int MSG_CODE_8 = 8;
	
	private static final int MSG_CODE_3 = 3;
	
	private static final int MSG_CODE_6 = 6;
	
	private static final int MSG_CODE_4 = 4;
	
	private static final int MSG_CODE_5 = 5;
	
	private static final int MSG_CODE_7 = 7;
	
	private static final int MSG_CODE_2 = 2;
	
	private static final int MSG_CODE_11 = 11;
	
	/**
	 * 书号，临时ID
	 */
	private String bookSn = "";

	private String emptyText = "";

	/**
	 * ISBN条形码校验错误时显示提示信息
	 */
	private Dialog isbnWarningDialog;

	private String unusedText;
	
	/**
	 * 发布图书操作线程
	 */
	private Thread publishThread;
	
	/**
	 * 图片上传线程
	 */
	private Thread uploadThread;
	
	/**
	 * 网络运算中进度条对话框
	 */
	private Dialog progressDialog;
	
	
    /**
     * 漂书类型：分享(0)/索要(1)
     */
    private String shareType = "0";

	/**
	 * ISBN编号
	 */
	private String isbn = "";

	/**
	 * 图书名称
	 */
	private String bookName = "";

	/**
	 * 作者
	 */
	private String author = "";
	
	/**
	 * 出版社
	 */
	private String press = "";

	/**
	 * 出版日期
	 */
	private String publishTime = "";
	
	/**
	 * 图书图片缩略图URL
	 */
	private String imageUrl = "";
	
	private String emptyValue = "";
	
	private String emptyLabel = "";
	
	/**
	 * 书籍类型：免费(0)/收费(1)
	 */
	private String feeType = "0";
	
	private String emptyEntry = "";
	
	/**
	 * 价格
	 */
	private String price = "";
	
	/**
	 * 漂流范围，地区名称
	 */
	private String driftScope = "";
	
	/**
	 * 预期漂流时长
	 */
	private String timeLength = "";
	
	/**
	 * 图像状态
	 */
	private int imageState = 0;
	
	/**
	 * 索要时被索要图书的bp_id
	 */
	private String toBpId = "";
	
	/**
	 * 索要时被索要图书当前用户账号
	 */
	private String toUserNo = "";
	
	/**
	 * 图书信息来源，自动(auto)/索要(need)
	 */
	private String fromType = "";
	
	/**
     * Handler对象，进行信息发送
     */
    private Handler handler = new ReleaseHandler(this);
	
	/**
	 * 封面图片路径
	 */
	public ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * onActivityResult reads this for request code 601 and puts it into imagePaths as the chosen
	 * cover.
	 */
	public String cameraPath = "";
	
	public int imageIndex = 0;
	
	/**
	 * Sent to the uploader both as the file name and as the x:file_name parameter in uploadImage.
	 */
	public String imageName = "";
	
	/**
	 * Passed to the uploader as the type of the image bytes in uploadImage.
	 */
	public String imageType = "";
	
	/**
	 * Static accessors like this one give the classes that are built with the activity access to
	 * its private views and fields.
	 */
	public static ImageView getCoverImage(BookReleaseActivity activity) {
		return activity.coverImage;
	}
	public static EditText getNameInput(BookReleaseActivity activity) {
		return activity.nameInput;
	}
	
	public static EditText getAuthorInput(BookReleaseActivity activity) {
		return activity.authorInput;
	}
	
	public static EditText getPressInput(BookReleaseActivity activity) {
		return activity.pressInput;
	}
	
	public static EditText getPublishTimeInput(BookReleaseActivity activity) {
		return activity.publishTimeInput;
	}
	
	public static Spinner getDriftScopeSpinner(BookReleaseActivity activity) {
		return activity.driftScopeSpinner;
	}
	
	public static ArrayAdapter getSpinnerAdapter(BookReleaseActivity activity) {
		return activity.spinnerAdapter;
	}
	
	public static List getScopeItems(BookReleaseActivity activity) {
		return activity.scopeItems;
	}
	
	public static List getTimeItems(BookReleaseActivity activity) {
		return activity.timeItems;
	}
	
	public static LinearLayout getTimeLengthLayout(BookReleaseActivity activity) {
		return activity.timeLengthLayout;
	}
	
	public static EditText getFeeInput(BookReleaseActivity activity) {
		return activity.feeInput;
	}
	
	public static String getBookSn(BookReleaseActivity activity) {
		return activity.bookSn;
	}
	
	public static String getShareType(BookReleaseActivity activity) {
		return activity.shareType;
	}
	
	public static String getIsbn(BookReleaseActivity activity) {
		return activity.isbn;
	}
	
	public static String getBookName(BookReleaseActivity activity) {
		return activity.bookName;
	}
	
	public static String getAuthor(BookReleaseActivity activity) {
		return activity.author;
	}
	
	public static String getPress(BookReleaseActivity activity) {
		return activity.press;
	}
	
	public static String getPublishTime(BookReleaseActivity activity) {
		return activity.publishTime;
	}
	
	public static String getImageUrl(BookReleaseActivity activity) {
		return activity.imageUrl;
	}

	/**
	 * This is the only setter among the accessors. submit reads feeType: "0" forces the price to
	 * "0.0", and any other value takes the text of feeInput.
	 */
	public static void setFeeType(BookReleaseActivity activity, String feeType) {
		activity.feeType = feeType;
	}
	
	public static String getFeeType(BookReleaseActivity activity) {
		return activity.feeType;
	}
	
	public static String getPrice(BookReleaseActivity activity) {
		return activity.price;
	}
	
	public static String getDriftScope(BookReleaseActivity activity) {
		return activity.driftScope;
	}
	
	public static String getTimeLength(BookReleaseActivity activity) {
		return activity.timeLength;
	}
	
	public static int getImageState(BookReleaseActivity activity) {
		return activity.imageState;
	}
	
	public static String getToBpId(BookReleaseActivity activity) {
		return activity.toBpId;
	}
	
	public static String getToUserNo(BookReleaseActivity activity) {
		return activity.toUserNo;
	}
	
	public static Dialog getProgressDialog(BookReleaseActivity activity) {
		return activity.progressDialog;
	}
	
	public static Handler getHandler(BookReleaseActivity activity) {
		return activity.handler;
	}
	
	/**
	 * initViews has to run first because the next two methods call methods on the views it finds.
	 * bindListeners runs before initFromIntent, so the listeners, dialogs and adapter exist before
	 * the prepare thread starts in "auto" mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_publish_release);
		initViews();
		bindListeners();
		initFromIntent();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		// When an image picked in onActivityResult comes back, Android calls that method before
		// onResume, so the new cover is shown here. Every later resume loads the first path again.
		if(imagePaths.size()>0){
			ImageLoader.with(this).loadFile(new File(imagePaths.get(0))).into(coverImage);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * shareIcon and requireIcon are declared lower in the class, but they are found here with the
	 * other views.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		
		commitButton = (Button) findViewById(R.id.book_publish_commit);
		coverImage= (ImageView) findViewById(R.id.book_publish_img_iv);
		// 更换图片
		changeCoverButton = (Button) findViewById(R.id.book_publish_changeimge_btn);
		
		shareCheckBox = (CheckBox) findViewById(R.id.cb_book_release_share);
		requireCheckBox = (CheckBox) findViewById(R.id.cb_book_release_require);
		shareIcon = (ImageView) findViewById(R.id.iv_book_release_share);
		requireIcon = (ImageView) findViewById(R.id.iv_book_release_require);
		
		
		isbnInput = (EditText) findViewById(R.id.book_publish_isbn);
		nameInput = (EditText) findViewById(R.id.book_publish_name);
		authorInput = (EditText) findViewById(R.id.book_publish_author);
		pressInput = (EditText) findViewById(R.id.book_publish_press);
		publishTimeInput = (EditText) findViewById(R.id.book_publish_publishtime);
		feeTypeSpinner = (Spinner) findViewById(R.id.book_publish_isfree);
		driftScopeText = (TextView) findViewById(R.id.book_publish_drift_scope_temp);
		driftScopeSpinner = (Spinner) findViewById(R.id.book_publish_drift_scope);
		timeLengthSpinner = (Spinner) findViewById(R.id.book_publish_time_length);
		timeLengthLayout = (LinearLayout) findViewById(R.id.ll_book_publish_time_length);
		shareLayout = (LinearLayout) findViewById(R.id.llyt_book_release_share);
		requireLayout = (LinearLayout) findViewById(R.id.llyt_book_release_require);
		feeInput= (EditText) findViewById(R.id.book_publish_fee);
	}
	
	/*
	 * 根据图书来源初始化界面数据显示
	 */
	private void initFromIntent() {
		// bookSn is the user number followed by the millisecond clock from index 8 on. For
		// example, millis 1234567890123 gives "90123", so user "u42" gets "u4290123". uploadImage
		// sends it as x:b_sn.
		String time = "" + System.currentTimeMillis();
		bookSn = UserSession.getInstance().getUserNo() + time.substring(8);//记录ＩＤ
		Intent intent = getIntent();
		// If book_from is neither "auto" nor "need", the form stays empty and keeps its default
		// types.
		fromType = intent.getStringExtra("book_from");
		if ("auto".equals(fromType)) {
			startPrepare();
			driftScopeSpinner.setVisibility(View.VISIBLE);
			driftScopeText.setVisibility(View.GONE);
			isbnInput.setText(intent.getStringExtra("book_isbn"));
			nameInput.setText(intent.getStringExtra("book_name"));
			authorInput.setText(intent.getStringExtra("book_author"));
			pressInput.setText(intent.getStringExtra("book_publisher"));
			publishTimeInput.setText(intent.getStringExtra("book_pubdate"));
			imageUrl = intent.getStringExtra("book_imageurl");
			// A non-empty URL is shown as the cover and gives imageState 0. Without one the state
			// is 1. submit sets this value again from imagePaths.
			if (imageUrl != null && !"".equals(imageUrl)) {
				ImageLoader.with(this).loadUrl(imageUrl).into(coverImage);
				imageState = 0;
			} else {
				imageState = 1;
			}
		} else if ("need".equals(fromType)) {
			// 只能分享
			driftScopeSpinner.setVisibility(View.GONE);
			driftScopeText.setVisibility(View.VISIBLE);
			// A requested book can only be shared. Both layouts are disabled so that their clicks,
			// whose listeners are already bound, no longer reach onClick and change shareType.
			shareType = "0";
			shareCheckBox.setChecked(true);
			requireCheckBox.setChecked(false);
			shareLayout.setEnabled(false);
			requireLayout.setEnabled(false);
			shareIcon.setImageResource(R.drawable.checkbox_checked_true);
			requireIcon.setImageResource(R.drawable.checkbox_checked_false);
			toBpId = intent.getStringExtra("to_bp_id");
			toUserNo = intent.getStringExtra("to_user_no");
			isbnInput.setText(intent.getStringExtra("book_isbn"));
			nameInput.setText(intent.getStringExtra("book_name"));
			authorInput.setText(intent.getStringExtra("book_author"));
			pressInput.setText(intent.getStringExtra("book_publisher"));
			publishTimeInput.setText(intent.getStringExtra("book_pubdate"));
			String driftScope = intent.getStringExtra("drift_scope");
			driftScopeText.setText(driftScope);
			int feeTypeValue = intent.getIntExtra("fee_type", 0);
			float currentPrice = intent.getFloatExtra("current_price", 0.0f);
			// The spinner item is matched by its label. A fee_type of 1 with a current_price of
			// 12.5 selects "买卖" and locks feeInput to "12.5". Any other value selects "漂流" and
			// shows the locked time length. If no label matches, the spinner keeps its current
			// selection.
			if (feeTypeValue == 1) {
				feeType = "1";
				for (int i = 0; i < feeTypeSpinner.getCount(); i++) {
					if ("买卖".equals(feeTypeSpinner.getItemAtPosition(i))) {
						feeTypeSpinner.setSelection(i, true);
						break;
					}
				}
				feeTypeSpinner.setEnabled(false);
				feeInput.setVisibility(View.VISIBLE);
				timeLengthLayout.setVisibility(View.GONE);
				feeInput.setTextColor(Color.BLACK);
				// Joining a float with "" gives its decimal text, so 0 becomes "0.0".
				feeInput.setText(currentPrice + "");
				feeInput.setEnabled(false);
			} else {
				feeType = "0";
				for (int i = 0; i < feeTypeSpinner.getCount(); i++) {
					if ("漂流".equals(feeTypeSpinner.getItemAtPosition(i))) {
						feeTypeSpinner.setSelection(i, true);
						break;
					}
				}
				feeTypeSpinner.setEnabled(false);
				feeInput.setVisibility(View.GONE);
				timeLengthLayout.setVisibility(View.VISIBLE);
				String timeLength = intent.getStringExtra("time_length");
				for (int i = 0; i < timeLengthSpinner.getCount(); i++) {
					// The time_length extra is compared by string equality with each item. If
					// nothing matches, the spinner keeps its current selection.
					if (timeLength.equals(timeLengthSpinner.getItemAtPosition(i))) {
						timeLengthSpinner.setSelection(i, true);
						break;
					}
				}
				timeLengthSpinner.setEnabled(false);
			}
			// Same rule as in "auto" mode: a URL to show gives state 0, and no URL gives state 1.
			imageUrl = intent.getStringExtra("book_imageurl");
			if (imageUrl != null && !"".equals(imageUrl)) {
				ImageLoader.with(this).loadUrl(imageUrl).into(coverImage);
				imageState = 0;
			} else {
				imageState = 1;
			}
		}
	}
	
	/**
	 * 绑定本页面各种监听器
	 */
	private void bindListeners() {
		// The activity is the one click listener for these six views, and onClick tells them apart
		// by view id.
		changeCoverButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		requireLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);		

		// 条形码校验错误时重复确认对话框
		
		isbnWarningDialog = new AlertDialog.Builder(this)
								.setTitle("提示")
								.setMessage("亲,ISBN号码检查不合法,错误的ISBN号会令别人找不到您的图书哦,是否确认发送")
								.setPositiveButton("确定", new PositiveClickListener(this))
								.setNegativeButton("取消", new NegativeClickListener(this))
								.create();
		// 收费类型Spinner监听
		feeTypeSpinner.setOnItemSelectedListener(new FeeTypeSelectedListener(this));		

		// 可漂流范围Spinner适配器生成
		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, scopeItems);
		// The adapter takes the system spinner layouts, is backed by scopeItems and is reached
		// through getSpinnerAdapter.
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		driftScopeSpinner.setOnTouchListener(new DriftScopeTouchListener(this));

		// One progress dialog is built here and reused. submit shows it each time it starts a
		// publish thread.
		progressDialog = DialogFactory.createProgressDialog(this);
		// Dialog初始化
		photoDialog = new AlertDialog.Builder(this)
				.setItems(new String[] { "拍照上传", "本地图片" },new PhotoChoiceListener(this))
				.create();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_title_bar_back:
			finish();
			break;
		// The two layouts act as one radio pair: each click sets shareType ("0" share, "1"
		// require) and keeps the check boxes and icons opposite to each other.
		case R.id.llyt_book_release_share:
			shareType = "0";
			shareCheckBox.setChecked(true);
			requireCheckBox.setChecked(false);
			shareIcon.setImageResource(R.drawable.checkbox_checked_true);
			requireIcon.setImageResource(R.drawable.checkbox_checked_false);
			break;
		case R.id.llyt_book_release_require:
			shareType = "1";
			shareCheckBox.setChecked(false);
			requireCheckBox.setChecked(true);
			shareIcon.setImageResource(R.drawable.checkbox_checked_false);
			requireIcon.setImageResource(R.drawable.checkbox_checked_true);
			break;
		// Tapping the cover opens the camera/gallery chooser, and onActivityResult receives what
		// was picked.
		case R.id.book_publish_img_iv:
			photoDialog.show();
			break;
		case R.id.book_publish_commit:
			// Commit does nothing here unless the user is logged in. The name is trimmed, and an
			// empty name shows a toast and leaves the switch without publishing.
			if(PiaoshuApplication.getInstance().isLoggedIn(this)){
				isbn = isbnInput.getText().toString().trim();
				bookName = nameInput.getText().toString().trim();
				if (bookName.length() == 0) {
					Toast.makeText(BookReleaseActivity.this, "书名不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only a non-empty ISBN that passes the validator publishes at once. An empty one
				// or an invalid one such as "123" opens the warning dialog, whose button listeners
				// receive the activity.
				if (isbn.length() > 0 && (new IsbnValidator()).isValid(isbn)) {
					submit();
				} else {
					isbnWarningDialog.show();
				}
			}
			break;
		}	
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result replaces the list with cameraPath. Clearing the list first keeps the
        // newest choice at index 0, where onResume and uploadImage read it.
        if (requestCode == 601 && resultCode == RESULT_OK) {
        	// 根据用户选择结果对imagePaths进行操作
        	// 首先清空列表
        	if (imagePaths.size() > 0) {
        		imagePaths.clear();
        	}
        	imagePaths.add(cameraPath);
        } else if (requestCode == 602 && resultCode == RESULT_OK) {
        	// A gallery pick comes back as a URI that ImageUtil turns into a file path. If the
        	// path is null, the earlier choice stays.
        	if (data != null) {
        		Uri selectedImage = data.getData();
        		String picturePath = ImageUtil.getImagePath(this, selectedImage);
                if (picturePath != null) {
                	// 根据用户选择结果对imagePaths进行操作
                	// 首先清空列表
                	if (imagePaths.size() > 0) {
                		imagePaths.clear();
                	}
                	imagePaths.add(picturePath);
                }
        	}
        }
    }
	
	// ************************** 以下为线程执行方法 ********************************* //
	
	

	private Thread prepareThread;
	
	
	private ImageView shareIcon;
	

	private ImageView requireIcon;
	
	/*
	 * 初始化操作线程执行方法
	 */
	public void startPrepare() {
		// Only one prepare thread runs at a time. A call made while it is still alive does
		// nothing.
		if (prepareThread == null || (!prepareThread.isAlive())) {
			prepareThread = new PrepareThread(this);
			prepareThread.start();
		}
	}
	
	/**
	 * Public static entry that lets helper classes start the private upload thread.
	 */
	public static void startUploadTask(BookReleaseActivity activity) {
		activity.startUpload();
	}

	/*
	 * 图片上传线程执行方法
	 */
	private void startUpload() {
		// Same single-thread rule as startPrepare: while an upload is alive, another start request
		// is ignored.
		if (uploadThread == null || (!uploadThread.isAlive())) {
			uploadThread = new UploadThread(this);
			uploadThread.start();
		}
	}
	
	public static void uploadImageFor(BookReleaseActivity activity) {
		activity.uploadImage();
	}
	
	/*
	 * 执行图片上传操作
	 */
    private void uploadImage() {
    	// imagePaths must hold at least one path, or get(0) throws. The whole file is read into
    	// memory. The x: parameters send the user number, the file name and bookSn with the bytes,
    	// and the callback receives the activity.
    	byte[] file = FileUtils.readBytes(imagePaths.get(0));
		Uploader uploader = new Uploader();
		Map<String, String> customParams = new HashMap<String, String>();
		customParams.put("x:user_no", UserSession.getInstance().getUserNo());
		customParams.put("x:file_name", imageName);
		customParams.put("x:b_sn", bookSn);
		UploadParams params = new UploadParams(customParams, null, false, null, null);
		uploader.upload(file, imageName, imageType, new UploadCallback(this), params);
    }
    
    public static void submitFor(BookReleaseActivity activity) {
    	activity.submit();
    }
	
	/*
	 * 发布图书操作线程执行方法
	 */
	private void submit() {
		// Unlike onClick, these reads are not trimmed, so the text is sent as typed.
		isbn = isbnInput.getText().toString();
		bookName = nameInput.getText().toString();
		author = authorInput.getText().toString();
		press = pressInput.getText().toString();
		publishTime = publishTimeInput.getText().toString();
		// In "auto" mode the scope comes from the spinner, and if nothing is selected yet the
		// method shows a toast and returns before any thread starts. Every other mode uses the
		// locked text that initFromIntent set.
		if("auto".equals(fromType))
		{
			Object selectedScope = driftScopeSpinner.getSelectedItem();
			if (selectedScope == null) {
				Toast.makeText(BookReleaseActivity.this, "漂流范围尚未加载，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			driftScope = selectedScope.toString();
		}
		else
		{
			driftScope = driftScopeText.getText().toString();
		}
		// The time length is read whatever the fee type, even when its layout is hidden for a paid
		// book.
		timeLength = timeLengthSpinner.getSelectedItem().toString();
		publishTime = publishTimeInput.getText().toString();
		// For example, feeType "0" gives "0.0", and feeType "1" with a feeInput of "12.5" gives
		// "12.5".
		if ("0".equals(feeType)) {
			price = "0.0";
		} else {
			price = feeInput.getText().toString();
		}
		// A chosen local image gives state 1 and clears imageUrl, so any cover URL from the intent
		// is dropped. Without one the state is 0 and the intent's URL is kept.
		if (imagePaths.size() > 0) {//有图像
			imageState = 1;
			imageUrl = "";
		} else {//无图像
			imageState = 0;
		}
		// While a publish thread is alive, another submit only overwrites the fields above. The
		// progress dialog is shown only when a new thread actually starts.
		if (publishThread == null || (!publishThread.isAlive())) {
			progressDialog.show();
			publishThread = new PublishThread(this);
			publishThread.start();
		}
	}

	/**
	 * 页面暂停时调用，提交数据分析结果。
	 */
	@Override
	public void onPause() {
		// Ends the analytics page that onResume started, so the two calls stay paired.
		super.onPause();
		// 在数据分析报表中以页面的形式展示activity
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
