/*
 * Collects the details of a book to publish or request, and posts them to the bookdrift backend.
 * The intent extras book_from and fee_type decide which form sections appear and which title is
 * shown. Every network call runs on its own worker thread and reports back to myHandler with a
 * message code, and the handler updates views on the main thread. An ISBN that passes CheckBarCode
 * starts a lookup that fills the form. publishTopic sends the form fields. When a local picture
 * was chosen, a successful publish continues into fetching an upload token (if none is held) and
 * uploading the image, and success is reported only after that. The worker threads, the handler
 * and publishTopic share the string fields, sendImgUrlList and the isTokenSet flag.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.custom.CheckBarCode;
import com.renvarel.piaoshu.chatmain.Constant;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ImageUtil;
import com.renvarel.piaoshu.common.util.PermissionUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the back button, the commit text and the cover image
 * view. Each button press, permission callback and thread result ends in onClick, PermissionUtil's
 * current listener or myHandler.
 */
@Deprecated
public class BookReleaseActivity extends Activity implements View.OnClickListener {
    String className = BookReleaseActivity.class.getSimpleName() + "--";
    /**
     * Each of these holds the last worker started for its job. A new worker is started only when
     * the field is null or its thread has ended, so at most one publish, one scope fetch and one
     * token fetch run at once.
     */
    private Thread myPublicThread;
    private Thread myGetScopeThread;
    private Thread myTokenThread;
    /**
     * 图书查询接口中的fields参数内容
     */
    private String fieldsParam = "fields=title,author,publisher,pubdate,images";
    private ImageButton backButton;
    private TextView commitBtn;
    private TextView title;
    private ImageView ivBookImg;
    private Button changeImgBtn;
    private EditText bookISBNEt, bookNameEt, bookAuthorEt, bookPublisherEt, bookPubDateEt;
    private EditText origin_price_edit, bookFeeEt;
    private EditText timeIn, timeLenEt;
    private Button btnAutoGetDetail;// 获取图书信息
    /**
     * The loading dialog shown while a publish runs. Every message that reaches myHandler
     * dismisses it, whatever the message's source.
     */
    private Dialog myProDialog;
    /**
     * The progress dialog for ISBN lookups. It is dismissed only by the SEARCH_OK and SEARCH_FAIL
     * handler cases.
     */
    private ProgressDialog dialog;
    /**
     * scopeList backs the spinner adapter and is changed only on the main thread. scopeListTemp is
     * filled by the scope worker thread and copied into scopeList by the handler.
     */
    private List<String> scopeList = new ArrayList<String>();
    private List<String> scopeListTemp = new ArrayList<String>();
    private Spinner scopeSpinners;// 漂流范围
    private TextView scopeText;
    private ArrayAdapter<String> adapter;
    /**
     * 发送成功
     */
    private static final int SEND_TOPIC_OK = 6;
    /**
     * 发送失败
     */
    private static final int SEND_TOPIC_FAIL = 4;
    /**
     * 拍照或者相册选取照片时图片上传失败
     */
    private static final int SEND_IAMGE_FAIL = 7;
    private static final int SEND_IMAGE_OK = 5;
    /**
     * 开始启动拍照界面
     */
    private static final int START_CAMERA = 3;
    /**
     * 手机网络异常或网络异常，api接口数据错误等原因
     */
    private static final int UNKNOWN_ERROR = 2;
    /**
     * 查询到图书数据
     */
    private static final int SEARCH_OK = 11;
    /**
     * 查询不到图书数据
     */
    private static final int SEARCH_FAIL = 0;
    /**
     * 开始自动扫描ISBN条形码
     */
    private static final int START_SCAN_ISBN = 8;
    // 请求码
    private static final int REQUEST_CAMERA_SCAN_CODE = 101;
    /**
     * These codes go to PermissionUtil.requestPermission. onRequestPermissionsResult does not
     * compare request codes, so each result goes to whichever listener was registered last.
     */
    private static final int REQUEST_CAMERA_UPLOAD_CODE = 102;
    private static final int REQUEST_STORAGE_PERMISSION = 100;

    private String result;
    /**
     * Built once in setData and sent as b_sn with the publish request, the token request and the
     * upload's custom parameters. This value links the three calls to one book.
     */
    private String contentId = "";
    private String userNo = "";
    private EditText feeInEt;
    private EditText publishInMessage, publishOutMessage;

    private Spinner spinner_int_request, spinner_out_request;
    private String publishType = "0";
    /**
     * Every later check compares these against "0" or "1". A null from a missing extra fails
     * "0".equals and takes the paid branches in setData.
     */
    private String feeType = "0";
    /**
     * These mirror the form's values. The lookup thread or publishTopic writes them, and the
     * publish thread reads them when it builds its request.
     */
    private String isbn = "";
    private String name = "";
    private String author = "";
    private String publisher = "";
    private String pubDate = "";
    private String smallImgUrl = "";
    private String largeImgUrl = "";
    private String address = "";
    private String original_price = "";
    private String fee = "";
    private String remark = "";
    private String scope = "";
    private String time_length = "";
    private Dialog subimtTipDialog;
    /**
     * Set to 1 by publishTopic when a local picture is queued, which makes a successful publish go
     * on to the image upload.
     */
    private int is_exsit_image = 0;
    /**
     * Filled only for book_from "need". In every other case both stay empty strings in the publish
     * request.
     */
    private String to_bp_id = "";
    private String to_user_no = "";
    private String book_from = "";
    /**
     * The file path the camera is told to write to. onActivityResult adds it to sendImgUrlList
     * when the camera returns RESULT_OK.
     */
    String photoTempUrl = "";
    /**
     * Holds at most one local image path, because both onActivityResult branches clear the list
     * before adding. An empty list means no upload, and the looked-up cover URL is sent instead.
     */
    ArrayList<String> sendImgUrlList = new ArrayList<String>();
    AlertDialog chooseImageSource;
    private Thread getInfoAutoThread;
    /**
     * The ISBN of the newest lookup. It is volatile because lookup threads read it after their
     * network call to tell whether a newer lookup has replaced them.
     */
    private volatile String lookupIsbn;
    /**
     * 0 means no upload is pending. 1 means publishTopic uploaded with a token it already held. 2
     * means publishTopic is waiting for getImgToken, and only then do the token handler cases
     * start the upload or report failure.
     */
    int isTokenSet = 0;
    /**
     * Filled from a token response in handler case 1. publishTopic treats a token longer than 10
     * characters as already held.
     */
    String file_name = "";
    String file_token = "";
    private LinearLayout ll_time_length_out, ll_time_length_in;
    private LinearLayout ll_fee_out, ll_price, ll_book_fee_in, ll_out_message, ll_in_message, ll_out_all, ll_in_all;
    private String book_newold;
    private String driftbook_remark;
    private TextView tvCompleteInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findById, and findById must run before init, because init
        // attaches listeners to the views found there.
        setContentView(R.layout.book_publish_release);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findById();
        init();
        // This assigns bookISBNEt, which findById does not. It therefore has to run before
        // setData, which writes the ISBN extra into that field and so may start a lookup at once.
        set_eSearch_TextChanged();
        setData();

        // Registered on the PermissionUtil singleton. The camera branch in init replaces this
        // listener, and after that a storage denial reaches the camera listener instead.
        PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
            @Override
            public void onPermissionAllowed() {

            }

            @Override
            public void onPermissionDenied() {
                ToastUtil.showShort(BookReleaseActivity.this, "获取读写权限失败");
            }
        });
        PermissionUtil.getInstance().requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
        // onActivityResult only records the chosen path. This shows the picture when the activity
        // resumes after the camera or gallery returns.
        if (sendImgUrlList.size() > 0) {
            Picasso.with(BookReleaseActivity.this).load(new File(sendImgUrlList.get(0))).into(ivBookImg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BookReleaseActivity.this.finish();
    }

    private void findById() {
        publishInMessage = (EditText) findViewById(R.id.publish_in_message);
        publishOutMessage = (EditText) findViewById(R.id.publish_out_message);
        backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
        commitBtn = (TextView) findViewById(R.id.book_publish_commit);
        title = (TextView) findViewById(R.id.tv_titlebar_module_name);
        ivBookImg = (ImageView) findViewById(R.id.book_publish_img_iv);
        changeImgBtn = (Button) findViewById(R.id.book_publish_changeimge_btn);
        bookNameEt = (EditText) findViewById(R.id.book_publish_name);
        bookAuthorEt = (EditText) findViewById(R.id.book_publish_author);
        bookPublisherEt = (EditText) findViewById(R.id.book_publish_press);
        bookPubDateEt = (EditText) findViewById(R.id.book_publish_publishtime);

        feeInEt = (EditText) findViewById(R.id.book_publish_fee_in);
        timeIn = (EditText) findViewById(R.id.book_publish_time_length_in);

        scopeText = (TextView) findViewById(R.id.book_publish_drift_scope_temp);
        scopeSpinners = (Spinner) findViewById(R.id.book_publish_drift_scope);

        spinner_int_request = (Spinner) findViewById(R.id.spinner_int_request);
        spinner_out_request = (Spinner) findViewById(R.id.spinner_out_request);
        timeLenEt = (EditText) findViewById(R.id.book_publish_time_length);
        ll_time_length_out = (LinearLayout) findViewById(R.id.ll_book_publish_time_length_out);
        ll_time_length_in = (LinearLayout) findViewById(R.id.ll_book_publish_time_length_in);
        ll_fee_out = (LinearLayout) findViewById(R.id.ll_book_publish_fee);
        ll_price = (LinearLayout) findViewById(R.id.ll_book_publish_price);
        origin_price_edit = (EditText) findViewById(R.id.book_publish_price);
        ll_book_fee_in = (LinearLayout) findViewById(R.id.ll_book_publish_fee_in);
        ll_out_message = (LinearLayout) findViewById(R.id.ll_out_message);
        ll_in_message = (LinearLayout) findViewById(R.id.ll_in_message);

        ll_out_all = (LinearLayout) findViewById(R.id.ll_out_all);
        ll_in_all = (LinearLayout) findViewById(R.id.ll_in_all);
        bookFeeEt = (EditText) findViewById(R.id.book_publish_fee);

    }

    private void setData() {

        // These default positions index the string arrays that publishTopic reads to fill
        // book_newold.
        spinner_out_request.setSelection(2);
        spinner_int_request.setSelection(0);
        // The conversation-SDK user id is followed by the millisecond clock read as digits from
        // index 8 onward. A 13-digit clock value contributes its last five digits, for example
        // "1234567890123" gives "90123".
        String timeTemp = System.currentTimeMillis() + "";
        contentId = HXSDKHelper.getInstance().getHXId() + timeTemp.substring(8);
        Intent intent = getIntent();
        book_from = intent.getStringExtra("book_from");
        publishType = intent.getStringExtra("book_type");
        feeType = intent.getStringExtra("fee_type");// 0是不收费，其余为收费
        // An "auto" entry is turned into a free lend-out before any of the branches below read
        // these values.
        if ("auto".equals(book_from)) {// 自动填写（BookPublishAdapter）：按免费出漂发布这本书
            book_from = "out";
            publishType = "0";
            feeType = "0";
        }

        // Setting the text fires the ISBN TextWatcher, so a valid ISBN extra starts a lookup at
        // once.
        if (null != intent.getStringExtra("book_isbn")) {
            bookISBNEt.setText(intent.getStringExtra("book_isbn"));
        }
        // A free listing shows the loan-length rows. Anything else, including a null fee_type,
        // shows the price rows and leaves the sale fee editable and empty.
        if ("0".equals(feeType)) {// 不收费
            ll_time_length_out.setVisibility(View.VISIBLE);
            ll_time_length_in.setVisibility(View.VISIBLE);
        } else {
            ll_fee_out.setVisibility(View.VISIBLE);
            ll_price.setVisibility(View.VISIBLE);
            ll_book_fee_in.setVisibility(View.VISIBLE);
            bookFeeEt.setText("");
            bookFeeEt.setTextColor(Color.BLACK);
            bookFeeEt.setEnabled(true);

        }
        // "out" and "in" fetch drift scopes at once. "need" does not, and its spinner fetches them
        // on first touch through the listener set in init.
        if ("out".equals(book_from)) {// 出

            getDriftScope();
            spinner_out_request.setVisibility(View.VISIBLE);
            scopeSpinners.setVisibility(View.VISIBLE);
            scopeText.setVisibility(View.GONE);
            ll_out_all.setVisibility(View.VISIBLE);
        } else if ("in".equals(book_from)) {
            getDriftScope();
            spinner_int_request.setVisibility(View.VISIBLE);
            scopeSpinners.setVisibility(View.VISIBLE);
            scopeText.setVisibility(View.GONE);
            ll_in_all.setVisibility(View.VISIBLE);

        } else if ("need".equals(book_from)) {
            spinner_out_request.setVisibility(View.VISIBLE);
            scopeSpinners.setVisibility(View.VISIBLE);
            scopeText.setVisibility(View.VISIBLE);
            ll_out_all.setVisibility(View.VISIBLE);

            // Answering a request copies the requested book and its terms from the extras. Then
            // either the fee or the loan length is locked, so the reply keeps the requester's
            // terms.
            to_bp_id = intent.getStringExtra("to_bp_id");
            to_user_no = intent.getStringExtra("to_user_no");
            bookNameEt.setText(intent.getStringExtra("book_name"));
            bookAuthorEt.setText(intent.getStringExtra("book_author"));
            bookPublisherEt.setText(intent.getStringExtra("book_publisher"));
            bookPubDateEt.setText(intent.getStringExtra("book_pubdate"));
            intent.getStringExtra("drift_scope");

            // Missing extras give 0, which the fee field then shows as "0.0".
            float current_price = intent.getFloatExtra("current_price", 0);

            if ("1".equals(feeType)) {
                ll_fee_out.setVisibility(View.VISIBLE);
                ll_time_length_out.setVisibility(View.GONE);
                bookFeeEt.setTextColor(Color.BLACK);
                bookFeeEt.setText(current_price + "");
                bookFeeEt.setEnabled(false);
                origin_price_edit.setEnabled(false);
            } else {
                ll_fee_out.setVisibility(View.GONE);
                ll_time_length_out.setVisibility(View.VISIBLE);
                String time_length = intent.getStringExtra("time_length");
                timeLenEt.setText(time_length);
                timeLenEt.setEnabled(false);
            }
        }

        // This runs after the branches above and overrides their scope views. A non-empty
        // drift_scope extra shows a fixed label, and onClick then keeps that scope instead of
        // reading the spinner.
        scope = intent.getStringExtra("drift_scope");
        if (null != scope && !"".equals(scope)) {
            scopeSpinners.setVisibility(View.GONE);
            scopeText.setVisibility(View.VISIBLE);
            scopeText.setText(scope);
            Log.e("scope", scope);

        } else {
            scopeSpinners.setVisibility(View.VISIBLE);
            scopeText.setVisibility(View.GONE);
            Log.e("scope", "没有");
        }

        // One of four titles is chosen: free with "out", free with "in", paid with "out", and
        // every other case, which includes each "need" request.
        if ("0".equals(feeType) & "out".equals(book_from)) {
            title.setText("出借");
        } else if ("0".equals(feeType) & "in".equals(book_from)) {
            title.setText("求借");
        } else if ("out".equals(book_from)) {
            title.setText("出售");
        } else {
            title.setText("求售");
        }

    }

    /**
     * 在isbn内容变化时查询图书信息
     */

    private void set_eSearch_TextChanged() {
        // The ISBN field is looked up here rather than in findById, because it is needed only for
        // this watcher and for setData.
        bookISBNEt = (EditText) findViewById(R.id.book_publish_isbn);
        bookISBNEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }


            @Override
            public void afterTextChanged(Editable arg0) {
                // Every edit updates the isbn field, but a lookup starts only once the whole text
                // passes checkISBN. Typing digit by digit therefore triggers one lookup, at the
                // moment the number becomes valid.
                isbn = arg0.toString();
                if (isbn == null || isbn.length() <= 0) {
                    return;
                }
                CheckBarCode cbc = new CheckBarCode();
                if (cbc.checkISBN(isbn)) {
                    // A dialog already showing is kept, so repeated valid edits don't stack
                    // progress dialogs.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new ProgressDialog(BookReleaseActivity.this);
                        dialog.show();
                    }
                    getInfoByISBN();
                }
            }
        });

    }

    private void init() {
        changeImgBtn.setOnClickListener(this);
        backButton.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        ivBookImg.setOnClickListener(this);

        // Shown when the entered ISBN fails checkISBN. Confirming publishes anyway, and cancelling
        // leaves the form unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("亲,ISBN号码检查不合法,错误的ISBN号会令别人找不到您的图书哦,是否确认发送")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        publishTopic();

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        subimtTipDialog = builder.create();
        // The adapter holds scopeList itself, so the handler refills that same list and calls
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, scopeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Returning false lets the spinner handle the touch and open as usual, while an empty list
        // starts a scope fetch.
        scopeSpinners.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scopeList.isEmpty()) {
                    getDriftScope();
                }
                return false;
            }
        });

        myProDialog = CommonDialog.LoadingDialogWithLogo(this);

        chooseImageSource = new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照上传", "本地图片"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The token is requested as soon as a picture source is chosen. A later
                        // publish can then upload at once if the token has already arrived.
                        getImgToken();
                        switch (which) {
                            case 0:// 启动拍照
                                // This replaces the storage listener set in onCreate, so the next
                                // permission result runs this camera code.
                                PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
                                    @Override
                                    public void onPermissionAllowed() {
                                        if (Environment.getExternalStorageState()
                                                .equals(Environment.MEDIA_MOUNTED)) {
                                            Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
                                            String fileName = timeStamp.format(new Date());
                                            photoTempUrl = AssociationConstant.TAKE_PHOTO_PATH + fileName;
                                            // The camera output goes to a fixed folder under the
                                            // external storage root, created if it is missing. The
                                            // file name is the formatted timestamp with no
                                            // extension.
                                            photoTempUrl = Environment.getExternalStorageDirectory()
                                                    .getAbsolutePath() + "/piaoshu/usedbook/";
                                            File path = new File(photoTempUrl);
                                            if (!path.exists()) {
                                                path.mkdirs();
                                            }
                                            photoTempUrl = photoTempUrl + fileName;
                                            // EXTRA_OUTPUT makes the camera write the full image
                                            // to that file, so onActivityResult reads photoTempUrl
                                            // rather than the returned intent.
                                            openCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(new File(photoTempUrl)));
                                            startActivityForResult(openCamera, AssociationConstant.START_CAMERA);
                                        } else {
                                            Toast.makeText(BookReleaseActivity.this, "请插入SD卡", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        ToastUtil.showLong(BookReleaseActivity.this, "获取相机权限失败，请前往设置打开权限");
                                    }
                                });
                                PermissionUtil.getInstance().requestPermission(BookReleaseActivity.this, Manifest.permission.CAMERA, REQUEST_CAMERA_UPLOAD_CODE);
                                break;
                            case 1:// 从相册中选取
                                // The picked image comes back as a content URI, and
                                // ImageUtil.getImagePath resolves it to a file path in
                                // onActivityResult.
                                Intent openPicture = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(openPicture, AssociationConstant.START_LOCAL_GALLERY);
                                break;
                        }
                    }
                }).create();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ibtn_title_bar_back:
                finish();
                break;
            case R.id.book_publish_commit:
                // 判断是否填写完所需要的字段，否则提示用户进行填写
                if (PiaoshuApplication.getInstance().chkVerifi(this)) {
                    isbn = bookISBNEt.getText().toString().trim();
                    name = bookNameEt.getText().toString().trim();
                    // The spinner is read only when the fixed scope label is hidden. A break here
                    // ends the click after the toast, and the same holds for each validation
                    // below.
                    if (scopeText.getVisibility() == View.GONE) {
                        if (scopeSpinners.getSelectedItem() == null) {
                            Toast.makeText(this, "范围不能为空", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            scope = scopeSpinners.getSelectedItem().toString().trim();
                        }
                    }
                    if (name.trim().length() == 0) {
                        Toast.makeText(this, "书名不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The out section is checked first. For a free listing the loan length must be
                    // digits only and not the literal "0", so "14" passes while "1.5" and "0" are
                    // refused. For a sale the price must parse as a float below 10000, so "9999.5"
                    // passes and "10000" is refused.
                    if (ll_out_all.getVisibility() == View.VISIBLE) {

                        if ("0".equals(feeType)) {
                            String strTimeOut = timeLenEt.getText().toString().trim();
                            if (strTimeOut == null || "".equals(strTimeOut)) {
                                Toast.makeText(BookReleaseActivity.this, "出漂时间不能为空", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if (!isNumber(strTimeOut)) {
                                Toast.makeText(BookReleaseActivity.this, "出漂时间只能输入数字", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if ("0".equals(strTimeOut)) {
                                Toast.makeText(BookReleaseActivity.this, "出漂时间不能是0天", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        } else {
                            String strPriceOut = bookFeeEt.getText().toString().trim();
                            if (strPriceOut == null || "".equals(strPriceOut)) {
                                Toast.makeText(BookReleaseActivity.this, "出售价格不能为空", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            float priceOut;
                            try {
                                priceOut = Float.parseFloat(strPriceOut);
                            } catch (NumberFormatException e) {
                                Toast.makeText(BookReleaseActivity.this, "出售价格只能输入数字", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if (priceOut >= 10000) {
                                Toast.makeText(BookReleaseActivity.this, "出售价格超过10000", Toast.LENGTH_SHORT).show();
                                break;
                            }

                        }

                        // An empty ISBN or one that passes checkISBN publishes directly. Any other
                        // ISBN opens the confirmation dialog.
                        if (isbn.length() > 0) {
                            if (new CheckBarCode().checkISBN(isbn)) {
                                publishTopic();
                            } else {
                                subimtTipDialog.show();
                            }
                        } else {
                            publishTopic();
                        }
                    } else if (ll_in_all.getVisibility() == View.VISIBLE) {
                        // 不能为空，时间只能为数字
                        if ("0".equals(feeType)) {
                            String strTimeIn = timeIn.getText().toString().trim();
                            if (strTimeIn == null || "".equals(strTimeIn)) {
                                Toast.makeText(BookReleaseActivity.this, "求漂时间不能为空", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if (!isNumber(strTimeIn)) {
                                Toast.makeText(BookReleaseActivity.this, "求漂时间只能输入数字", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        } else {
                            String strPriceIn = feeInEt.getText().toString().trim();
                            if (strPriceIn == null || "".equals(strPriceIn)) {
                                Toast.makeText(BookReleaseActivity.this, "求漂价格不能为空", Toast.LENGTH_SHORT).show();
                                break;
                            }

                        }

                        if (isbn.length() > 0) {
                            if (new CheckBarCode().checkISBN(isbn)) {
                                publishTopic();
                            } else {
                                subimtTipDialog.show();
                            }
                        } else {
                            publishTopic();
                        }
                    }

                }
                break;

            case R.id.book_publish_img_iv:

                chooseImageSource.show();

                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. The request code is not examined, and
        // PermissionUtil runs the current listener's allowed or denied method.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.getInstance().afterPermissionAllowed();
        }else{
            PermissionUtil.getInstance().afterPermissionDenied();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 根据ISBN查询图书信息
     */
    private void getInfoByISBN() {
        // Each of the four worker threads is started only when the previous one is absent or
        // finished. A repeated request while one is running is dropped, not queued. An ISBN lookup
        // for a different value starts at once, and the earlier lookup discards its result.
        final String requestIsbn = isbn;
        // A new lookup starts when none is running or when the running one is for a different
        // ISBN.
        if (getInfoAutoThread == null || !getInfoAutoThread.isAlive() || !requestIsbn.equals(lookupIsbn)) {
            // This is written before the thread starts, so an older thread still running sees the
            // mismatch after its request and drops its result.
            lookupIsbn = requestIsbn;
            getInfoAutoThread = new Thread() {
                @Override
                public void run() {
                    // The network call blocks this worker thread. requestIsbn is captured before
                    // starting, so later edits to isbn don't change what is sent.
                    userNo = HXSDKHelper.getInstance().getHXId();
                    HttpUtil httpUtil = new HttpUtil();
                    String result = httpUtil.requestByPostEncode(new String[]{"user_no", "book_isbn"}, new String[]{
                            userNo, requestIsbn}, "http://bookdrift.example/api/index.php/book_c/book_searchISBN");
                    // A superseded lookup returns without posting any message, so only the newest
                    // lookup updates the form and dismisses the progress dialog.
                    if (!requestIsbn.equals(lookupIsbn)) {
                        return;
                    }

                    // 查询结果正确
                    if (result.indexOf("status") != -1) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            // getString throws when a key is missing, and that path ends in
                            // SEARCH_FAIL. The publication date uses optString, so a missing date
                            // yields an empty string and still counts as found.
                            if ("RIGHT".equals(jsonObject.getString("status"))) {
                                name = jsonObject.getString("book_name");
                                author = jsonObject.getString("book_author");
                                publisher = jsonObject.getString("book_publisher");
                                smallImgUrl = jsonObject.getString("book_image_tip_url");
                                original_price = jsonObject.getString("book_original_price");
                                pubDate = jsonObject.optString("book_pubdate");
                                myHandler.sendEmptyMessage(SEARCH_OK);
                            } else {
                                myHandler.sendEmptyMessage(SEARCH_FAIL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            myHandler.sendEmptyMessage(SEARCH_FAIL);
                        }
                    } else {
                        myHandler.sendEmptyMessage(SEARCH_FAIL);
                    }
                }
            };
            getInfoAutoThread.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照
        if (requestCode == AssociationConstant.START_CAMERA && resultCode == RESULT_OK) {
            if (sendImgUrlList.size() > 0) {
                sendImgUrlList.clear();
            }
            sendImgUrlList.add(photoTempUrl);
        } else if (requestCode == AssociationConstant.START_LOCAL_GALLERY && resultCode == RESULT_OK && null != data) {
            // 从相册中取出图片地址
            Uri selectedImage = data.getData();
            // When the URI can't be resolved to a path, the earlier picture, if any, stays
            // selected.
            String picturePath = ImageUtil.getImagePath(this, selectedImage);
            if (picturePath != null) {
                if (sendImgUrlList.size() > 0) {
                    sendImgUrlList.clear();
                }
                sendImgUrlList.add(picturePath);
            }
        } else if (requestCode == START_SCAN_ISBN && resultCode == RESULT_OK) {
            // A scanned ISBN that passes checkISBN and differs from the field's text replaces it
            // and clears the looked-up fields. Setting the text fires the watcher, whose lookup
            // refills them. An unchanged ISBN leaves the form as it is.
            isbn = data.getExtras().getString("result");
            String oldISBN = bookISBNEt.getText().toString();
            if (null != isbn && isbn.length() > 0) {
                if (!new CheckBarCode().checkISBN(isbn)) {
                    Toast.makeText(this, "扫描出错，请重新扫描或手工输入", Toast.LENGTH_SHORT).show();
                } else if (!isbn.equals(oldISBN)) {
                    bookISBNEt.setText(isbn);
                    bookNameEt.setText("");
                    bookAuthorEt.setText("");
                    bookPublisherEt.setText("");
                    bookPubDateEt.setText("");
                }
            } else {
                Toast.makeText(this, "扫描出错，请重新扫描或手工输入", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The Handler is created as the activity is built, so it is bound to the main thread and every
     * case may touch views.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (myProDialog.isShowing()) {
                myProDialog.dismiss();
            }
            switch (msg.what) {
                // 获得图书数据成功
                case SEARCH_OK:
                    dialog.dismiss();
                    // Clearing the image list makes publishTopic send the looked-up cover
                    // URL instead of uploading a local picture.
                    sendImgUrlList.clear();
                    // The fields are emptied before the new values are set, so a lookup replaces
                    // the old text rather than adding to it.
                    bookNameEt.setText("");
                    bookAuthorEt.setText("");
                    bookPublisherEt.setText("");
                    bookPubDateEt.setText("");
                    bookNameEt.setText(name);
                    bookAuthorEt.setText(author);
                    bookPublisherEt.setText(publisher);
                    bookPubDateEt.setText(pubDate);
                    // The list price is shown only for paid listings. For free listings
                    // publishTopic sends fixed zero amounts anyway.
                    if ("1".equals(feeType)) {
                        origin_price_edit.setText(original_price);
                    }
                    // An empty cover URL is passed as null, which makes Picasso show the
                    // placeholder image rather than attempt a request.
                    Picasso.with(BookReleaseActivity.this).load("".equals(smallImgUrl) ? null : smallImgUrl)
                            .placeholder(R.drawable.book_default)
                            .error(R.drawable.book_default).into(ivBookImg);
                    Toast.makeText(BookReleaseActivity.this, "自动查找成功", Toast.LENGTH_SHORT).show();
                    break;
                // 查询失败
                case SEARCH_FAIL:
                    dialog.dismiss();
                    Toast.makeText(BookReleaseActivity.this, "找不到资料哦,请人工输入", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case SEND_TOPIC_FAIL:
                    Toast.makeText(BookReleaseActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    break;
                case SEND_IAMGE_FAIL:
                    Toast.makeText(BookReleaseActivity.this, "发送图片失败", Toast.LENGTH_SHORT).show();
                    break;
                // These codes come from a failed token request. The failure is reported only when
                // a publish is waiting on the token (isTokenSet 2), and the flag is reset. A
                // failed prefetch made when a picture was chosen passes without a message.
                case UNKNOWN_ERROR:
                case AssociationConstant.JSON_EXCEPTION:
                    if (isTokenSet == 2) {
                        isTokenSet = 0;
                        Toast.makeText(BookReleaseActivity.this, "发送图片失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Constant.INTERNET_ERROR:
                    // 网络异常
                    Toast.makeText(BookReleaseActivity.this, "网络异常,请检查网络设置后稍后再试", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case Constant.GET_DRIFTSCOPE_SUCCESS:
                    if (!scopeList.isEmpty()) {
                        scopeList.clear();
                    }

                    // The user's school name is used only to preselect the matching scope. If it
                    // is not in the list, the spinner keeps its default first item.
                    String school = PiaoshuApplication.getInstance().getUserInfo().getSchool();// 学校名称
                    scopeList.addAll(scopeListTemp);

                    int pos = scopeList.indexOf(school);

                    // The adapter is attached again on each success, and the selection is set
                    // after attaching so it applies to the new list.
                    scopeSpinners.setAdapter(adapter);
                    if (pos != -1) {
                        scopeSpinners.setSelection(pos); // 将所属学校的作用范围显示为初始值
                    }

                    adapter.notifyDataSetChanged();
                    break;
                // Code 1 is what getImgToken sends on success. The token is stored, and the upload
                // starts here only when a finished publish is waiting on it.
                case 1:
                    Map<String, String> mapTemp = (HashMap<String, String>) msg.obj;
                    file_name = mapTemp.get("file_name");
                    file_token = mapTemp.get("file_token");

                    if (isTokenSet == 2) {
                        isTokenSet = 0;
                        uploadQiniu();
                    }
                    break;
                // Reports success to the caller with result code PUBLISH_TOPIC_SUCCESS, returns this
                // activity's own intent as the result data, and closes the form.
                case AssociationConstant.PUBLISH_TOPIC_SUCCESS:
                    Toast.makeText(BookReleaseActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    Intent successIntent = getIntent();
                    setResult(AssociationConstant.PUBLISH_TOPIC_SUCCESS, successIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    public void getDriftScope() {
        // Scopes are gathered into scopeListTemp off the main thread. They are copied into the
        // adapter's list in the GET_DRIFTSCOPE_SUCCESS handler case, because the adapter may only
        // be touched on the main thread.
        if (myGetScopeThread == null || !myGetScopeThread.isAlive()) {
            myGetScopeThread = new Thread() {
                @Override
                public void run() {
                    // The request sends the user id and the school serial number, and the reply
                    // lists the scopes open to that school.
                    String school_sn = PiaoshuApplication.getInstance().getUserInfo().getSchoolSn();// 学校序列号SN
                    HttpUtil httputil = new HttpUtil();

                    String result = httputil.requestByPostEncode(
                            new String[]{"user_no", "school_sn"}, new String[]{
                                    HXSDKHelper.getInstance().getHXId(), school_sn},
                            Constant.GET_DRIFTSCOPE_URL);

                    Message msg = myHandler.obtainMessage();

                    // An empty reply, a reply without "status", a status other than RIGHT and a
                    // JSON parse error are all reported as INTERNET_ERROR.
                    if (!result.equals("") && (result.indexOf("status") != -1)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            if ("RIGHT".equals(jsonObject.getString("status"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");

                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each list entry must have a drift_scope string, or
                                        // getString throws and the whole fetch reports
                                        // INTERNET_ERROR.
                                        JSONObject jObject = (JSONObject) jsonArray.opt(i);
                                        scopeListTemp.add(jObject.getString("drift_scope"));
                                    }
                                }
                                msg.what = Constant.GET_DRIFTSCOPE_SUCCESS;
                            } else {
                                msg.what = Constant.INTERNET_ERROR;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg.what = Constant.INTERNET_ERROR;
                        }
                    } else {
                        msg.what = Constant.INTERNET_ERROR;
                    }
                    myHandler.sendMessage(msg);
                }
            };
            myGetScopeThread.start();
        }
    }

    private void getImgToken() {
        if (myTokenThread == null || !myTokenThread.isAlive()) {
            myTokenThread = new Thread() {
                @Override
                public void run() {
                    HttpUtil httpUtil = new HttpUtil();
                    // The token is requested for this form's contentId, so the upload that uses it
                    // belongs to the same b_sn as the publish.
                    String result = httpUtil.requestByPostEncode(new String[]{"b_sn"},
                            new String[]{contentId}, "http://bookdrift.example/api/index.php/book_c/book_getImgtoken");
                    Message msg = myHandler.obtainMessage();
                    if (!result.equals("") && (result.indexOf("status") != -1)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            if ("RIGHT".equals(jsonObject.getString("status"))) {
                                // The token arrives in a map in msg.obj with exactly the two keys
                                // that handler case 1 reads.
                                msg.what = 1;
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("file_name", jsonObject.getString("file_name"));
                                map.put("file_token", jsonObject.getString("file_token"));
                                msg.obj = map;
                            } else {
                                msg.what = UNKNOWN_ERROR;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg.what = AssociationConstant.JSON_EXCEPTION;
                        }
                    } else {
                        msg.what = UNKNOWN_ERROR;
                    }
                    myHandler.sendMessage(msg);
                }

            };
            myTokenThread.start();
        }
    }

    private void uploadQiniu() {
        // The single queued picture is read into memory and uploaded under the file name and token
        // from getImgToken.
        byte[] data = ImageUtil.getImageBytes(sendImgUrlList.get(0));
        UploadManager uploadManager = new UploadManager();
        Map<String, String> map = new HashMap<String, String>();
        // Parameters whose names start with "x:" travel with the upload as custom variables. Here
        // they carry the user, the file name and the b_sn.
        map.put("x:user_no", HXSDKHelper.getInstance().getHXId());
        map.put("x:file_name", file_name);
        map.put("x:b_sn", contentId);
        // The arguments are the custom parameters, no MIME type, no CRC check, and no progress or
        // cancel callbacks.
        UploadOptions option = new UploadOptions(map, null, false, null, null);

        uploadManager.put(data, file_name, file_token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The upload's JSON reply decides the outcome. RIGHT finishes the publish, any
                // other status is a send failure, and a null or unparsable reply is an image
                // failure.
                if (null != response) {
                    try {
                        String chkStatus = response.getString("status");
                        if ("RIGHT".equals(chkStatus)) {
                            myHandler.sendEmptyMessage(AssociationConstant.PUBLISH_TOPIC_SUCCESS);
                        } else {
                            myHandler.sendEmptyMessage(SEND_TOPIC_FAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(SEND_IAMGE_FAIL);
                    }
                } else {
                    myHandler.sendEmptyMessage(SEND_IAMGE_FAIL);
                }
            }
        }, option);
    }

    /**
     * 发布图书
     */
    private void publishTopic() {
        // The form is read again here, so manual edits made after a lookup replace the looked-up
        // values.
        isbn = bookISBNEt.getText().toString();
        name = bookNameEt.getText().toString();
        author = bookAuthorEt.getText().toString();
        publisher = bookPublisherEt.getText().toString();
        pubDate = bookPubDateEt.getText().toString();

        if (ll_out_all.getVisibility() == View.VISIBLE) {

            // The chosen condition text comes from the out array or the in array at the spinner's
            // position. That is why setData sets default positions.
            int position = spinner_out_request.getSelectedItemPosition();
            book_newold = getResources().getStringArray(R.array.book_publish_new_old)[position];
            // 卖家留言
            driftbook_remark = publishOutMessage.getText().toString().trim();
            if (driftbook_remark == null) {
                driftbook_remark = "";
            }
            time_length = timeLenEt.getText().toString().trim();

            // A free listing sends zero amounts. In the in branch the list price is not reset and
            // keeps its current value, which is empty or the last lookup's result.
            if ("0".equals(feeType)) {
                fee = "0.0";
                original_price = "0.0";
            } else {

                fee = bookFeeEt.getText().toString().trim();
                original_price = origin_price_edit.getText().toString().trim();

            }
        } else {

            int position = spinner_int_request.getSelectedItemPosition();
            book_newold = getResources().getStringArray(R.array.book_publish_in)[position];
            driftbook_remark = publishInMessage.getText().toString().trim();

            if (driftbook_remark == null) {
                driftbook_remark = "";
            }
            time_length = timeIn.getText().toString().trim();

            if ("0".equals(feeType)) {
                fee = "0.0";
            } else {
                fee = feeInEt.getText().toString().trim();
            }
        }

        pubDate = bookPubDateEt.getText().toString();

        // With a local picture queued, the cover URL is blanked so the server receives
        // is_exsit_image 1 and no URL. Without one, the looked-up cover URL is sent.
        if (sendImgUrlList.size() > 0) {
            is_exsit_image = 1;
            smallImgUrl = "";
        } else {
            is_exsit_image = 0;
        }
        // A commit while a publish is still running is ignored. The loading dialog is shown only
        // when a new publish thread starts.
        if (myPublicThread == null || !myPublicThread.isAlive()) {
            myProDialog.show();
            myPublicThread = new Thread() {
                @Override
                public void run() {
                    try {
                        String user_no = HXSDKHelper.getInstance().getHXId();
                        // The names and values are parallel arrays of 19 entries each, paired by
                        // position. Adding or moving a field means changing both at the same
                        // index.
                        String tempResult = new HttpUtil().requestByPostEncode(new String[]{
                                        "user_no", "b_sn", "book_type", "book_isbn", "book_name", "book_author",
                                        "book_publisher", "book_pubdate", "is_exsit_image", "book_image_url",
                                        "fee_type", "book_current_price", "book_original_price",
                                        "drift_scope", "time_length", "to_bp_id", "to_user_no",
                                        "book_newold", "driftbook_remark"},
                                new String[]{
                                        user_no, contentId, publishType, isbn, name, author, publisher, pubDate,
                                        is_exsit_image + "", smallImgUrl, feeType, fee, original_price, scope, time_length,
                                        to_bp_id, to_user_no, book_newold, driftbook_remark},
                                "http://bookdrift.example/api/index.php/book_c/book_addV3");

                        Log.e("tempResult", tempResult);

                        // A reply must be longer than 10 characters and contain "status" before it
                        // is parsed. Anything shorter is a send failure.
                        if (tempResult.length() > 10 && tempResult.indexOf("status") != -1) {
                            JSONObject jsonObject = new JSONObject(tempResult);
                            if (jsonObject != null) {
                                if ("RIGHT".equals(jsonObject.getString("status"))) {
                                    // Without a picture, success is reported at once. With one,
                                    // the upload runs with a held token (isTokenSet 1) or waits
                                    // for a new one (isTokenSet 2), and success then comes only
                                    // from the upload's reply.
                                    if (is_exsit_image == 0) {
                                        // 如果所发的主题中没有图片，直接提示发布成功
                                        myHandler.sendEmptyMessage(AssociationConstant.PUBLISH_TOPIC_SUCCESS);

                                    } else {
                                        if (sendImgUrlList.size() > 0) {
                                            if (file_token.length() > 10) {
                                                isTokenSet = 1;
                                                uploadQiniu();
                                            } else {
                                                // 先获取上传凭证，获取后再上传图片
                                                isTokenSet = 2;
                                                getImgToken();
                                            }

                                        } else {
                                            myHandler.sendEmptyMessage(SEND_TOPIC_FAIL);
                                        }
                                    }
                                } else {
                                    myHandler.sendEmptyMessage(SEND_TOPIC_FAIL);
                                }
                            }
                        } else {
                            // 数据上传失败
                            myHandler.sendEmptyMessage(SEND_TOPIC_FAIL);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(Constant.INTERNET_ERROR);
                    }

                }

            };
            myPublicThread.start();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // This closes the analytics page and session that onResume opened under the same page
        // name.
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * The pattern also matches an empty string, which is why callers check for empty input first.
     * "12" and "007" pass, while "1.5" and "-3" fail.
     */
    private boolean isNumber(String str) {
        Pattern pattern = Pattern.compile("[0-9]*"); // 正则表达式
        Matcher matcher = pattern.matcher(str); // 操作的字符串
        return matcher.matches();
    }
}
