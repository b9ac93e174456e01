/*
 * Collects a book listing (ISBN, title, author, publisher, date, condition, scope, term or price,
 * remark and an optional photo) and posts it to the server. The layout and title are chosen from
 * the fee_type and book_from arguments. Typing or scanning a valid ISBN starts a background lookup
 * whose reply fills the form, and the scope list is also fetched in the background. Worker threads
 * write shared fields and post codes to myHandler, which updates views on the main thread and
 * first dismisses the loading dialog. Publishing runs in order: the form post, then an upload of
 * the picked photo (if any) with a token fetched earlier or on demand, and only then the success
 * message that finishes the activity.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * Acts as the click listener for the views registered in init; onClick picks the action by view
 * id.
 */
public class InputBookPublishFragment extends Fragment implements View.OnClickListener {
    /**
     * Message codes that the worker threads post to myHandler. The handler uses the literal 1 for
     * a token reply, so none of these codes is 1.
     */
    private static final int UNKNOWN_ERROR = 2;
    private static final int START_CAMERA = 3;
    private static final int SEND_TOPIC_FAIL = 4;
    private static final int SEND_IMAGE_OK = 5;
    private static final int SEND_TOPIC_OK = 6;
    private static final int SEND_IAMGE_FAIL = 7;
    private static final int START_SCAN_ISBN = 8;

    private static final int SEARCH_OK = 11;
    private static final int SEARCH_FAIL = 0;
    /**
     * Request codes passed to PermissionUtil. onRequestPermissionsResult does not read them and
     * reports to whichever listener was registered last.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 100;
    private static final int REQUEST_CAMERA_SCAN_CODE = 101;
    private static final int REQUEST_CAMERA_UPLOAD_CODE = 102;

    String className = BookReleaseActivity.class.getSimpleName() + "--";
    private ImageButton backButton;
    private ImageView ivBookImg;
    private Button changeImgBtn;
    private Button btnScan;// 扫描条码
    private Button btnAutoGetDetail;
    private Spinner spinner_out_request, spinner_int_request;
    private TextView submitText;
    private EditText publishInMessage, publishOutMessage;

    AlertDialog chooseImageSource;
    private Dialog myProDialog;

    private String fieldsParam = "fields=title,author,publisher,pubdate,images";
    private EditText bookISBNEt, timeLenEt, bookNameEt, bookAuthorEt, bookPublisherEt, bookPubDateEt;
    private TextView tvCompleteInfo;
    private TextView scopeText;   // 范围
    private LinearLayout ll_time_length_out, ll_time_length_in, ll_book_fee_in, ll_fee_out, ll_price, ll_out_all, ll_in_all;
    private LinearLayout ll_out_message, ll_in_message;
    private Spinner scopeSpinners;
    private ArrayAdapter<String> adapter;
    private List<String> scopeList = new ArrayList<String>();
    private List<String> scopeListTemp = new ArrayList<String>();
    private String contentId = "";  	 	//用户id（环信）+当前时间戳第8位之后的部分
    private String userNo = "";    // 用户id（环信）
    private EditText feeInEt, timeIn, bookFeeEt,origin_price_edit;    		// 出售价格
    /**
     * Sent to the server as book_type; setData sets it from the book_type argument.
     */
    private String publishType = "0";
    private String feeType = "0";    		// 类型:0免费(漂流), 1收费(漂流)
    private String isbn = "";
    private String name = "";
    private String author = "";
    private String publisher = "";
    private String pubDate = "";
    private String smallImgUrl = "";
    private String largeImgUrl = "";
    private String address = "";   		// 地址
    private String original_price = ""; 	// 原价
    private String fee = "";    			// 费用
    private String remark = "";
    private String scope = "";
    private String time_length = "";
    /**
     * 1 when a new photo was picked. It is sent as is_exsit_image and decides whether publishTopic
     * uploads the photo after the form post succeeds.
     */
    private int is_exsit_image = 0;
    /**
     * to_bp_id and to_user_no are not assigned in this code, so they go out as empty strings.
     */
    private String to_bp_id = "";
    private String to_user_no = "";
    private String book_from = "";
    private String book_newold;
    private String driftbook_remark;
    private TextView title;

    /**
     * Absolute path the camera is told to write its photo to; set just before the camera starts
     * and read back in onActivityResult.
     */
    String photoTempUrl = "";
    /**
     * Paths of the chosen photo. Every add is preceded by a clear, so the list holds at most one
     * entry; index 0 is what onResume shows and uploadQiniu sends.
     */
    ArrayList<String> sendImgUrlList = new ArrayList<String>();

    private Dialog subimtTipDialog;
    private ProgressDialog dialog;

    private Thread getInfoAutoThread;
    private Thread myPublicThread;
    private Thread myTokenThread;

    /*
     * 0:无动作, 1:已有凭证直接上传, 2:获取凭证后再上传
     */
    int isTokenSet = 0;

    /*
     * 七牛上传凭证所需
     */
    String file_name = "";

    /**
     * Upload token from getImgToken. publishTopic treats a token longer than 10 characters as
     * usable and otherwise requests a new one.
     */
    String file_token = "";
    private Thread myGetScopeThread;

    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every code posted here marks the end of some background step, so the loading dialog
            // is closed before the code is examined.
            if (myProDialog.isShowing())
                myProDialog.dismiss();
            // Codes come from the worker threads. PUBLISH_TOPIC_SUCCESS is the final success and
            // closes the activity. INTERNET_ERROR is a network or parse failure.
            // GET_DRIFTSCOPE_SUCCESS means scopeListTemp is filled. 1 carries the upload token map.
            switch (msg.what) {
                case SEND_TOPIC_FAIL:
                    Toast.makeText(getActivity(), "发送失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case AssociationConstant.PUBLISH_TOPIC_SUCCESS:
                    Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT)
                            .show();
                    getActivity().finish();
                    break;
                case Constant.INTERNET_ERROR:
                    Toast.makeText(getActivity(),
                            "网络异常,请检查网络设置后稍后再试", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case SEND_IAMGE_FAIL:
                    Toast.makeText(getActivity(), "发送图片失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case UNKNOWN_ERROR:
                    // A token failure while an upload is waiting leaves the image unsent.
                    if (isTokenSet == 2) {
                        isTokenSet = 0;
                        Toast.makeText(getActivity(), "发送图片失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case START_CAMERA:
                    break;
                case Constant.GET_DRIFTSCOPE_SUCCESS:
                    // 如果list不为空，则先清空list
                    if (!scopeList.isEmpty()) {
                        scopeList.clear();
                    }
                    //获取用户用户学校
                    String school = PiaoshuApplication.getInstance().getUserInfo().getSchool();
                    // scopeList is the list the adapter was built on in init, so filling it and
                    // notifying the adapter refreshes the spinner's items.
                    scopeList.addAll(scopeListTemp);
                    // 获取学校的下标
                    int pos = scopeList.indexOf(school);
                    scopeSpinners.setAdapter(adapter);
                    if (pos != -1) {
                        scopeSpinners.setSelection(pos);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // The token thread sends file_name and file_token in a HashMap. If
                    // publishTopic is waiting for a token (isTokenSet 2), the upload starts here
                    // on the main thread; otherwise the token is only cached for a later publish.
                    Map<String, String> mapTemp = (HashMap<String, String>) msg.obj;
                    file_name = mapTemp.get("file_name");
                    file_token = mapTemp.get("file_token");
                    if (isTokenSet == 2) {
                        isTokenSet = 0;
                        uploadQiniu();
                    }
                    break;
                case SEARCH_OK:
                    // dialog is the ProgressDialog that afterTextChanged showed before starting
                    // the lookup.
                    dialog.dismiss();
                    bookNameEt.setText("");
                    bookAuthorEt.setText("");
                    bookPublisherEt.setText("");
                    bookPubDateEt.setText("");
                    // These values were stored by the lookup thread just before it posted
                    // SEARCH_OK. The original price is filled in only for paid listings (feeType
                    // "1").
                    bookNameEt.setText(name);
                    bookAuthorEt.setText(author);
                    bookPublisherEt.setText(publisher);
                    bookPubDateEt.setText(pubDate);
                    if ("1".equals(feeType)) {
                        origin_price_edit.setText(original_price);
                    }
                    // An empty URL is passed as null because Picasso rejects an empty path; with
                    // null it shows the placeholder instead.
                    Picasso.with(getActivity()).load("".equals(smallImgUrl) ? null : smallImgUrl).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(ivBookImg);
                    Toast.makeText(getActivity(), "自动查找成功", Toast.LENGTH_SHORT).show();
                    break;
                case SEARCH_FAIL:
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "找不到资料哦,请人工输入", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // findById must run first because init, the ISBN watcher and setData all use the views it
        // binds.
        View view = inflater.inflate(R.layout.fragment_publish_input, null);
        findById(view);
        init();
        set_eSearch_TextChanged(view);
        setData();
        // PermissionUtil holds one listener at a time. This one only reports a denied storage
        // permission and is replaced when the camera option registers its own.
        PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
            @Override
            public void onPermissionAllowed() {

            }

            @Override
            public void onPermissionDenied() {
                ToastUtil.showShort(getActivity(), "获取读写权限失败");
            }
        });
        PermissionUtil.getInstance().requestPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a photo just taken or picked is already in the
        // list when it is shown here.
        if (sendImgUrlList.size() > 0) {
            // 大图加载
            Picasso.with(getActivity()).load(new File(sendImgUrlList.get(0))).into(ivBookImg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 绑定控件id
     */
    private void findById(View view) {
        publishInMessage = (EditText) view.findViewById(R.id.publish_in_message);
        publishOutMessage = (EditText) view.findViewById(R.id.publish_out_message);
        backButton = (ImageButton) view.findViewById(R.id.ibtn_title_bar_back);
        ivBookImg = (ImageView) view.findViewById(R.id.book_publish_img_iv);
        changeImgBtn = (Button) view.findViewById(R.id.book_publish_changeimge_btn);
        bookNameEt = (EditText) view.findViewById(R.id.book_publish_name);
        bookAuthorEt = (EditText) view.findViewById(R.id.book_publish_author);
        bookPublisherEt = (EditText) view.findViewById(R.id.book_publish_press);
        bookPubDateEt = (EditText) view.findViewById(R.id.book_publish_publishtime);
        feeInEt = (EditText) view.findViewById(R.id.book_publish_fee_in);
        timeIn = (EditText) view.findViewById(R.id.book_publish_time_length_in);
        scopeText = (TextView) view.findViewById(R.id.book_publish_drift_scope_temp);
        scopeSpinners = (Spinner) view.findViewById(R.id.book_publish_drift_scope);
        spinner_int_request = (Spinner) view.findViewById(R.id.spinner_int_request);
        spinner_out_request = (Spinner) view.findViewById(R.id.spinner_out_request);
        timeLenEt = (EditText) view.findViewById(R.id.book_publish_time_length);
        ll_time_length_out = (LinearLayout) view.findViewById(R.id.ll_book_publish_time_length_out);
        ll_time_length_in = (LinearLayout) view.findViewById(R.id.ll_book_publish_time_length_in);
        ll_fee_out = (LinearLayout) view.findViewById(R.id.ll_book_publish_fee);
        ll_price = (LinearLayout) view.findViewById(R.id.ll_book_publish_price);
        origin_price_edit = (EditText) view.findViewById(R.id.book_publish_price);
        ll_book_fee_in = (LinearLayout) view.findViewById(R.id.ll_book_publish_fee_in);
        ll_out_message = (LinearLayout) view.findViewById(R.id.ll_out_message);
        ll_in_message = (LinearLayout) view.findViewById(R.id.ll_in_message);
        ll_out_all = (LinearLayout) view.findViewById(R.id.ll_out_all);
        ll_in_all = (LinearLayout) view.findViewById(R.id.ll_in_all);
        bookFeeEt = (EditText) view.findViewById(R.id.book_publish_fee);
        title = (TextView) view.findViewById(R.id.tv_titlebar_module_name);
        submitText = (TextView) view.findViewById(R.id.publish_submit);
    }

    private void setData() {
        // 设置新旧程度下拉框的默认选项
        spinner_out_request.setSelection(2);
        spinner_int_request.setSelection(0);
        // 用来生成内容id
        String timeTemp = "" + System.currentTimeMillis();
        contentId = HXSDKHelper.getInstance().getHXId()
                + timeTemp.substring(8);
        // 从其他页面传递数据
        publishType = getArguments().getString("book_type");
        feeType = getArguments().getString("fee_type");
        book_from = getArguments().getString("book_from");
        if ("0".equals(feeType)) {// 免费漂流
            ll_time_length_out.setVisibility(View.VISIBLE);
            ll_time_length_in.setVisibility(View.VISIBLE);
        } else {
            // 收费漂流
            ll_fee_out.setVisibility(View.VISIBLE);
            ll_price.setVisibility(View.VISIBLE);
            ll_book_fee_in.setVisibility(View.VISIBLE);
            bookFeeEt.setText("");
            bookFeeEt.setTextColor(Color.BLACK);
            bookFeeEt.setEnabled(true);
        }
        // Only the "out" and "in" modes fetch scopes here. Touching an empty scope spinner fetches
        // them later.
        if ("out".equals(book_from)) {// 出(漂)书
            getDriftScope();
            spinner_out_request.setVisibility(View.VISIBLE);
            scopeSpinners.setVisibility(View.VISIBLE);
            scopeText.setVisibility(View.GONE);
            ll_out_all.setVisibility(View.VISIBLE);
        } else if ("in".equals(book_from)) {// 求(漂)书
            getDriftScope();
            spinner_int_request.setVisibility(View.VISIBLE);
            scopeSpinners.setVisibility(View.VISIBLE);
            scopeText.setVisibility(View.GONE);
            ll_in_all.setVisibility(View.VISIBLE);
        } else if ("need".equals(book_from)) {// 求售
            spinner_out_request.setVisibility(View.VISIBLE);
            scopeSpinners.setVisibility(View.VISIBLE);
            scopeText.setVisibility(View.VISIBLE);
            ll_out_all.setVisibility(View.VISIBLE);
            if ("1".equals(feeType)) {// 收费
                ll_fee_out.setVisibility(View.VISIBLE);
                ll_time_length_out.setVisibility(View.GONE);
                bookFeeEt.setTextColor(Color.BLACK);
                bookFeeEt.setEnabled(false);
                origin_price_edit.setEnabled(false);
            } else {
                ll_fee_out.setVisibility(View.GONE);
                ll_time_length_out.setVisibility(View.VISIBLE);
                timeLenEt.setEnabled(false);
            }
        }
        //scope有值时显示范围文本，否则显示范围下拉框
        if (scope != null && !"".equals(scope)) {
            scopeSpinners.setVisibility(View.GONE);
            scopeText.setVisibility(View.VISIBLE);
            Log.e("scope", scope);
        } else {
            scopeSpinners.setVisibility(View.VISIBLE);
            scopeText.setVisibility(View.GONE);
            Log.e("scope", "没有");
        }
        //因为把出售 ，求售，求漂，出漂放在同一个界面，设置它的标题
        if ("0".equals(feeType) & "out".equals(book_from)) {//免费出漂
            title.setText("出借");
        } else if ("0".equals(feeType) & "in".equals(book_from)) {//免费求漂
            title.setText("求借");
        } else if ("out".equals(book_from)) {//出售
            title.setText("出售");
        } else {//求售
            title.setText("求售");
        }
    }

    /**
     * 抓取ISBN
     */
    private void set_eSearch_TextChanged(View view) {
        bookISBNEt = (EditText) view.findViewById(R.id.book_publish_isbn);
        bookISBNEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //ISBN变化后再 进行切换书
                isbn = s.toString();
                if (isbn != null && isbn.length() > 0) {
                    CheckBarCode cbc = new CheckBarCode();
                    if (cbc.checkISBN(isbn)) {
                        dialog = new ProgressDialog(getActivity());
                        dialog.show();
                        // 根据ISBN去数据库查询相应的书籍信息
                        getInfoByISBN();
                    }
                }

            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        changeImgBtn.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitText.setOnClickListener(this);
        ivBookImg.setOnClickListener(this);
        // Shown when the ISBN fails the check at submit. 确定 publishes anyway and 取消 just closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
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
        // The adapter shares scopeList, so later changes to that list appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, scopeList);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scopeSpinners.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning false lets the spinner still handle the touch and open, while an empty
                // list triggers a new fetch.
                if (scopeList.isEmpty()) {
                    getDriftScope();
                }
                return false;
            }
        });
        myProDialog = CommonDialog.LoadingDialogWithLogo(getActivity());
        // 选择上传书籍图片的相机或本地图片
        chooseImageSource = new AlertDialog.Builder(getActivity()).setItems(new String[]{"拍照上传", "本地图片"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The token request starts as soon as either source is chosen, so it is usually
                // cached before the user submits.
                getImgToken();
                switch (which) {
                    case 0:
                        PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
                            @Override
                            public void onPermissionAllowed() {
                                // The camera can write only when external storage is mounted;
                                // otherwise the user is asked to insert a card.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    Intent openCamera = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    // 设置系统相机拍摄照片完成后图片文件的存放地址
                                    SimpleDateFormat timeStamp = new SimpleDateFormat(
                                            "yyyyMMdd-HHmmss", Locale.CHINA);
                                    String fileName = timeStamp
                                            .format(new Date());
                                    photoTempUrl = AssociationConstant.TAKE_PHOTO_PATH + fileName;

                                    // 保存在SD卡中的地址，拍完照后，数据返回，程序根据地址去读取图片
                                    photoTempUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/piaoshu/usedbook/";
                                    File path = new File(photoTempUrl);
                                    if (!path.exists()) {
                                        path.mkdirs();
                                    }
                                    photoTempUrl = photoTempUrl + fileName;

                                    // With EXTRA_OUTPUT the camera writes the full photo to this
                                    // file instead of returning it in the result Intent.
                                    openCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(photoTempUrl)));
                                    startActivityForResult(openCamera, AssociationConstant.START_CAMERA);
                                } else {
                                    Toast.makeText(getActivity(), "请插入SD卡", Toast.LENGTH_LONG)
                                            .show();
                                }
                            }

                            @Override
                            public void onPermissionDenied() {
                                ToastUtil.showLong(getActivity(), "获取相机权限失败，请前往设置打开权限");
                            }
                        });
                        PermissionUtil.getInstance().requestPermission(getActivity(), Manifest.permission.CAMERA, REQUEST_CAMERA_UPLOAD_CODE);
                        break;
                    case 1:
                        // Opens the system picker over the media store's external images; the
                        // chosen Uri comes back in onActivityResult.
                        Intent openPicture = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(openPicture, AssociationConstant.START_LOCAL_GALLERY);
                        break;
                }
            }
        }).create();
    }

    /**
     * 控件点击方法区
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ibtn_title_bar_back://返回键
                getActivity().finish();
                break;
            case R.id.book_publish_img_iv://选择上传书籍图片的相机或本地图片
                chooseImageSource.show();
                break;
            case R.id.publish_submit://提交数据
                // Nothing is validated or sent unless the application's verification check passes.
                if (PiaoshuApplication.getInstance().chkVerifi(getActivity())) {
                    isbn = bookISBNEt.getText().toString().trim();
                    name = bookNameEt.getText().toString().trim();

                    // The scope is read from the spinner only while the text label is hidden, and
                    // the submit stops if nothing is selected.
                    if (scopeText.getVisibility() == View.GONE) {
                        if (scopeSpinners.getSelectedItem() == null) {
                            Toast.makeText(getActivity(), "范围不能为空", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            scope = scopeSpinners.getSelectedItem().toString().trim();
                        }
                    }
                    // Each break below leaves the switch, which abandons the submit after its
                    // toast.
                    if (name.trim().length() == 0) {
                        Toast.makeText(getActivity(), "书名不能为空", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        if (ll_out_all.getVisibility() == View.VISIBLE) {
                            // A free listing needs a term in days that is all digits and not "0".
                            // A paid one needs a price that Float.parseFloat accepts and that is
                            // below 10000: "9999.5" passes and "10000" is rejected.
                            if ("0".equals(feeType)) {// 出漂输入时间
                                String strTimeOut = timeLenEt.getText().toString().trim();
                                if (strTimeOut != null && !"".equals(strTimeOut)) {
                                    if (!isNumber(strTimeOut)) {
                                        Toast.makeText(getActivity(), "出漂时间只能输入数字", Toast.LENGTH_SHORT).show();
                                        break;
                                    } else if ("0".equals(strTimeOut)) {
                                        Toast.makeText(getActivity(), "出漂时间不能是0天", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "出漂时间不能为空", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            } else {// 出售输入价格

                                String strPriceOut = bookFeeEt.getText().toString().trim();
                                if (strPriceOut == null || "".equals(strPriceOut)) {
                                    Toast.makeText(getActivity(), "出售价格不能为空", Toast.LENGTH_SHORT).show();
                                    break;
                                } else if (!isPrice(strPriceOut)) {
                                    Toast.makeText(getActivity(), "出售价格只能输入数字", Toast.LENGTH_SHORT).show();
                                    break;
                                } else if (Float.parseFloat(strPriceOut) >= 10000) {
                                    Toast.makeText(getActivity(), "出售价格超过10000", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                            // 判断ISBN号是否合法
                            if (isbn.length() > 0) {
                                CheckBarCode cbc = new CheckBarCode();
                                if (!cbc.checkISBN(isbn)) {
                                    subimtTipDialog.show();
                                } else {
                                    publishTopic();
                                }
                            } else {
                                publishTopic();
                            }

                        } else if (ll_in_all.getVisibility() == View.VISIBLE) {
                            // For a wanted book the term only needs to be digits, and a price only
                            // needs to be non-empty.
                            if ("0".equals(feeType)) {// 求漂输入时间
                                String strTimeIn = timeIn.getText().toString().trim();
                                if (strTimeIn == null || "".equals(strTimeIn)) {
                                    Toast.makeText(getActivity(), "求漂时间不能为空", Toast.LENGTH_SHORT).show();
                                    break;
                                } else {
                                    if (!isNumber(strTimeIn)) {
                                        Toast.makeText(getActivity(), "求漂时间只能输入数字", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }
                            } else {// 求购金额
                                String strPriceIn = feeInEt.getText().toString().trim();
                                if (strPriceIn == null || "".equals(strPriceIn)) {
                                    Toast.makeText(getActivity(), "求漂价格不能为空", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                            // 判断ISBN号是否合法
                            if (isbn.length() > 0) {
                                CheckBarCode cbc = new CheckBarCode();
                                if (!cbc.checkISBN(isbn)) {
                                    subimtTipDialog.show();
                                } else {
                                    publishTopic();
                                }
                            } else {
                                publishTopic();
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and the outcome goes to whichever PermissionUtil
        // listener was registered last.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.getInstance().afterPermissionAllowed();
        } else {
            PermissionUtil.getInstance().afterPermissionDenied();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private String result;
    /*
     * 根据isbn从服务器获取书籍信息
     */
    private void getInfoByISBN() {
        // Only one lookup runs at a time; while one is alive, a new valid ISBN starts no second
        // thread.
        if (null == getInfoAutoThread
                || !getInfoAutoThread.isAlive()) {
            getInfoAutoThread = new Thread() {
                public void run() {
                    // The request sends the user's id and the isbn field as it stood when the
                    // thread ran.
                    userNo = HXSDKHelper.getInstance().getHXId();
                    HttpUtil httpUtil = new HttpUtil();
                    result = httpUtil.requestByPostEncode(
                            new String[]{"user_no", "book_isbn"},
                            new String[]{userNo, isbn},
                            "https://bookshare.example/app1/index.php/book_c/book_searchISBN");
                    // A reply without "status" is treated as not found, not as a network error.
                    if (result.indexOf("status") != -1) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            if ("RIGHT".equals(status)) {
                                // getString throws if a key is missing, which ends in SEARCH_FAIL.
                                // The publication date uses optString, so a missing date becomes
                                // an empty string.
                                name = jsonObject.getString("book_name");
                                author = jsonObject.getString("book_author");
                                publisher = jsonObject.getString("book_publisher");
                                smallImgUrl = jsonObject.getString("book_image_tip_url");
                                original_price = jsonObject.getString("book_original_price");
                                pubDate = jsonObject.optString("book_pubdate");
                                // Clearing the picked photo makes the looked-up cover the
                                // listing's image: onResume will not show a local file, and
                                // publishTopic sends is_exsit_image 0 with this URL.
                                sendImgUrlList.clear();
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
        // The camera's photo is at photoTempUrl because the camera was given that path as
        // EXTRA_OUTPUT.
        if (requestCode == AssociationConstant.START_CAMERA && resultCode == Activity.RESULT_OK) {
            if (sendImgUrlList.size() > 0) {
                sendImgUrlList.clear();
            }
            sendImgUrlList.add(photoTempUrl);
        } else if (requestCode == AssociationConstant.START_LOCAL_GALLERY && resultCode == Activity.RESULT_OK && null != data) {// 本地图片
            Uri selectedImage = data.getData();
            // 获取图库中选中图片的地址
            String picturePath = ImageUtil.getImagePath(getActivity(), selectedImage);
            if (picturePath != null) {
                if (sendImgUrlList.size() > 0) {
                    sendImgUrlList.clear();
                }
                sendImgUrlList.add(picturePath);
            }
        } else if (requestCode == START_SCAN_ISBN && resultCode == Activity.RESULT_OK) {
            // The scanner returns the code in the "result" extra, so data must be non-null here.
            isbn = data.getExtras().getString("result");
            String oldISBN = bookISBNEt.getText().toString();
            if (isbn != null && isbn.length() > 0) {
                CheckBarCode cbc = new CheckBarCode();
                if (!cbc.checkISBN(isbn)) {
                    Toast.makeText(getActivity(), "扫描出错，请重新扫描或手工输入", Toast.LENGTH_SHORT).show();
                } else {
                    // 如果扫描获得的ISBN与已经输入的ISBN不同则重新获取信息
                    if (!isbn.equals(oldISBN)) {
                        // Setting the text fires the ISBN watcher, which starts a new lookup.
                        // Clearing the fields first keeps the old book's details from staying on
                        // screen, and an unchanged ISBN keeps the form as it is.
                        bookISBNEt.setText(isbn);
                        bookNameEt.setText("");
                        bookAuthorEt.setText("");
                        bookPublisherEt.setText("");
                        bookPubDateEt.setText("");
                    }
                }
            } else {
                Toast.makeText(getActivity(), "扫描出错，请重新扫描或手工输入", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 获取漂流范围列表
    public void getDriftScope() {
        // At most one scope request runs at a time; calls made while one is alive are ignored.
        if (null == myGetScopeThread
                || !myGetScopeThread.isAlive()) {
            myGetScopeThread = new Thread() {
                public void run() {
                    // 获得所在学校的sn
                    String school_sn = PiaoshuApplication.getInstance().getUserInfo()
                            .getSchoolSn();
                    HttpUtil httputil = new HttpUtil();
                    String result = httputil.requestByPostEncode(new String[]{
                                    "user_no", "school_sn"},
                            new String[]{HXSDKHelper.getInstance().getHXId(), school_sn}, Constant.GET_DRIFTSCOPE_URL);
                    Message msg = myHandler.obtainMessage();
                    // An empty reply or one without "status" counts as a network failure (INTERNET_ERROR).
                    if (result.equals("") || result.indexOf("status") == -1) {
                        msg.what = Constant.INTERNET_ERROR;
                    } else {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            if ("RIGHT".equals(status)) {
                                new ArrayList<String>();
                                // getJSONArray throws when "list" is missing, which the catch
                                // turns into INTERNET_ERROR.
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                JSONObject jObject;
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jObject = (JSONObject) jsonArray.opt(i);
                                        // Scopes are collected in scopeListTemp on this thread and
                                        // copied into the adapter's list only on the main thread,
                                        // in the handler.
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
                    }
                    myHandler.sendMessage(msg);
                }
            };
            myGetScopeThread.start();
        }
    }

    private void getImgToken() {
        // At most one token request runs at a time. A call while one is alive relies on that
        // request's reply.
        if (null == myTokenThread || !myTokenThread.isAlive()) {
            myTokenThread = new Thread() {
                public void run() {
                    HttpUtil httpUtil = new HttpUtil();
                    String result = httpUtil.requestByPostEncode(
                            new String[]{"b_sn"},
                            new String[]{contentId},
                            "https://bookshare.example/app1/index.php/book_c/book_getImgtoken");
                    Message msg = myHandler.obtainMessage();
                    // Failures post UNKNOWN_ERROR. The handler closes the loading dialog and reports
                    // the image as unsent if an upload was waiting. The cached token stays as it was.
                    if (result.equals("") || result.indexOf("status") == -1) {
                        msg.what = UNKNOWN_ERROR;
                    } else {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            if ("RIGHT".equals(status)) {
                                msg.what = 1;
                                // The map travels in msg.obj and is unpacked by the handler's case
                                // 1.
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("file_name",
                                        jsonObject.getString("file_name"));
                                map.put("file_token",
                                        jsonObject.getString("file_token"));
                                msg.obj = map;
                            } else {
                                msg.what = UNKNOWN_ERROR;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg.what = UNKNOWN_ERROR;
                        }
                    }
                    myHandler.sendMessage(msg);
                }
            };
            myTokenThread.start();
        }
    }

    /**
     * 上传图片到七牛空间
     */
    private void uploadQiniu() {
        // Callers reach this only when sendImgUrlList has an entry. It runs on the publish thread
        // when a token is cached, or on the main thread once a token arrives.
        byte[] data = ImageUtil.getImageBytes(sendImgUrlList.get(0));
        // 创建默认配置对象
        UploadManager uploadManager = new UploadManager();
        Map<String, String> map = new HashMap<String, String>();
        // These custom parameters tie the upload to the user, the file name and the listing's
        // b_sn.
        map.put("x:user_no", HXSDKHelper.getInstance().getHXId());
        map.put("x:file_name", file_name);
        map.put("x:b_sn", contentId);
        // Only the custom parameters are set; the MIME type, progress and cancellation arguments
        // are null and the CRC check is off.
        UploadOptions option = new UploadOptions(map, null, false, null, null);
        // The file is stored under file_name as its key, with file_token authorising the put.
        uploadManager.put(data, file_name, file_token, new UpCompletionHandler() {
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Success is decided by the "status" in the JSON body that the upload returns. A
                // missing body or a missing status counts as an image failure.
                if (response != null) {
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

    private void publishTopic() {
        // Values are reread from the form so that any edits after a lookup are what gets sent.
        isbn = bookISBNEt.getText().toString();
        name = bookNameEt.getText().toString();
        author = bookAuthorEt.getText().toString();
        publisher = bookPublisherEt.getText().toString();
        pubDate = bookPubDateEt.getText().toString();
        if (ll_out_all.getVisibility() == View.VISIBLE) {
            int position = spinner_out_request.getSelectedItemPosition();// 新旧程度
            // The spinner position indexes the condition array for the mode, so the array must
            // have an entry for every spinner item.
            book_newold = getResources().getStringArray(R.array.book_publish_new_old)[position];
            // 获取描述信息
            driftbook_remark = publishOutMessage.getText().toString().trim();
            if (driftbook_remark == null) {
                driftbook_remark = "";
            }
            // 获取时间
            time_length = timeLenEt.getText().toString().trim();
            // Free listings send 0.0 as the fee and as the original price; paid ones send the
            // typed values.
            if ("0".equals(feeType)) {// 漂流
                fee = "0.0";
                original_price = "0.0";
            } else {// 出售
                fee = bookFeeEt.getText().toString().trim();
                original_price = origin_price_edit.getText().toString().trim();
            }
        } else {
            int position = spinner_int_request.getSelectedItemPosition();
            book_newold = getResources().getStringArray(R.array.book_publish_in)[position];
            // 获取描述信息
            driftbook_remark = publishInMessage.getText().toString().trim();
            if (driftbook_remark == null) {
                driftbook_remark = "";
            }
            // 获取时间
            time_length = timeIn.getText().toString().trim();
            // For a wanted book only the fee depends on feeType; original_price keeps whatever the
            // last lookup or earlier value left in it.
            if ("0".equals(feeType)) {// 漂流
                fee = "0.0";
            } else { // 求购
                fee = feeInEt.getText().toString().trim();
            }
        }

        pubDate = bookPubDateEt.getText().toString();
        // With a new photo, smallImgUrl is cleared so no looked-up cover URL is sent alongside it.
        if (sendImgUrlList.size() > 0) {// 有新图片
            is_exsit_image = 1;
            smallImgUrl = "";
        } else {
            is_exsit_image = 0;
        }
        // A second tap while a post is in flight does nothing, and the loading dialog stays until
        // the handler gets a result.
        if (null == myPublicThread
                || !myPublicThread.isAlive()) {
            myProDialog.show();
            myPublicThread = new Thread() {
                public void run() {
                    try {
                        String user_no = HXSDKHelper.getInstance().getHXId();
                        String url = "https://bookshare.example/app1/index.php/book_c/book_addV3";
                        HttpUtil httpUtil = new HttpUtil();

                        // The key and value arrays are matched by position, so a field added to
                        // one must go in the same place in the other.
                        String tempResult = httpUtil
                                .requestByPostEncode(new String[]{"user_no",
                                                "b_sn", "book_type", "book_isbn",
                                                "book_name", "book_author", "book_publisher",
                                                "book_pubdate", "is_exsit_image",
                                                "book_image_url", "fee_type",
                                                "book_current_price", "book_original_price",
                                                "drift_scope", "time_length", "to_bp_id",
                                                "to_user_no", "book_newold", "driftbook_remark"},
                                        new String[]{user_no, contentId,
                                                publishType, isbn, name, author,
                                                publisher, pubDate, is_exsit_image
                                                + "", smallImgUrl, feeType, fee, original_price,
                                                scope, time_length, to_bp_id, to_user_no,
                                                book_newold, driftbook_remark}, url);
                        Log.e("tempResult", tempResult);
                        // A reply of 10 characters or fewer, or one without "status", counts as a
                        // failed post.
                        if (tempResult.length() <= 10
                                || tempResult.indexOf("status") == -1) {
                            myHandler.sendEmptyMessage(SEND_TOPIC_FAIL);
                        } else {
                            JSONObject jsonObject = new JSONObject(tempResult);
                            if (jsonObject != null) {
                                String status = jsonObject.getString("status");
                                if ("RIGHT".equals(status)) {
                                    // Without an image the post is complete at this point. With an
                                    // image, success (PUBLISH_TOPIC_SUCCESS) is reported only after the upload
                                    // callback returns RIGHT.
                                    if (is_exsit_image == 0) {
                                        myHandler.sendEmptyMessage(AssociationConstant.PUBLISH_TOPIC_SUCCESS);
                                    } else if (sendImgUrlList.size() > 0) {
                                        // A cached token is used at once. Otherwise isTokenSet 2
                                        // tells the handler to upload as soon as the token reply
                                        // arrives.
                                        if (file_token.length() > 10) {
                                            isTokenSet = 1;
                                            uploadQiniu();
                                        } else {
                                            isTokenSet = 2;
                                            getImgToken();
                                        }
                                    } else {
                                        myHandler.sendEmptyMessage(SEND_TOPIC_FAIL);
                                    }
                                } else {
                                    myHandler.sendEmptyMessage(SEND_TOPIC_FAIL);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        myHandler.sendEmptyMessage(Constant.INTERNET_ERROR);
                    }
                };
            };
            myPublicThread.start();
        }
    }

    /**
     * Accepts whatever Float.parseFloat accepts: "12.5" gives true and "abc" gives false.
     */
    private boolean isPrice(String str) {
        try {
            Float.parseFloat(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Matches digits only, so "12" gives true and "1.5" or "-3" gives false. Because the pattern
     * uses *, an empty string also matches, so callers check for empty input first.
     */
    private boolean isNumber(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }
}
