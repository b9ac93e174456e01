/*
 * Shows one book order passed in through the launching Intent, fetches the rest of its details
 * from the server, and lets the user cancel the order or confirm that the book arrived. initView
 * reads the Book extra and sets which buttons show from its order status. initData must run after
 * it: it takes the order id from that Book and starts GetBookOrderDetail, whose onPostExecute
 * fills the views and the logistics list. A cancel or confirm click goes through a confirmation
 * dialog, records the chosen operation in the type field and starts an OpearateOrderThrad. That
 * thread reports back to mHandler, which updates the buttons and sets the activity result.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.LogisticsInfoAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.LogisticsInfo;
import com.renvarel.piaoshu.bookdrift.thread.OpearateOrderThrad;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.bookdrift.view.MyListView;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.manage.activity.UsingTipsDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍预订详情
 */
public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key for the Serializable Book read in initView; the order id, order status,
     * phone number and book identifiers used later all come from that object.
     */
    public static final String BOOK_ORDER = "order";
    /**
     * The same key reads the list position from the incoming Intent and writes it into the result
     * Intent after a successful operation.
     */
    public static final String ORDER_POSITION = "POSITION";
    public static final String ORDER_STATUS = "STATUS";
    /**
     * Result code given to setResult after a successful cancel or confirm, so the calling screen
     * can tell this outcome apart from a plain back press.
     */
    public static final int OPEARATE_ORDER = 100;

    private TextView tv_titlebar_module_name;
    private ImageButton ibtn_title_bar_back;

    private ImageView order_book_image;     //书籍图片
    private TextView order_book_name;       //书籍名称
    private TextView order_total_price;     //书籍总价
    private TextView order_book_time;       //下单时间
    private TextView order_book_amount;     //书籍数量
    private RelativeLayout re_book_info;    //整条书籍信息，点击进入书籍详情

    private Book book;                      //传递的书籍信息
    private int position;                   //所定书籍在列表中的位置
    /**
     * mHandler reads this field to know which button to update, so it must be set before
     * opearateOrder starts the thread.
     */
    private int type;                       //1确认收到货 0取消预订

    private CircleImageView order_owner_avatar;     //预订者头像
    private TextView order_owner_name;              //预订者用户名
    private TextView order_owner_phone;             //预订者手机号码
    private TextView order_address;                 //预订书籍的收货地址

    private MyListView logistics_list;              //物流信息
    /**
     * Shared with adapter by reference; onPostExecute appends to this same list and then notifies
     * the adapter, so the list must be changed in place and never reassigned.
     */
    private List<LogisticsInfo> data;               //物流信息的数据
    private LogisticsInfoAdapter adapter;       //物流信息的适配器

    private RelativeLayout rl_operate_order;        //预订者可以操作订单的视图容器
    private Button order_cancel;                    //取消预订
    private Button order_confirm;                   //确认收到书
    private TextView btn_connect;                   //使用帮助
    private TextView order_declare;                 //订单说明

    private Intent intent;

    /**
     * Created in onPreExecute only when no dialog is showing, and dismissed in onPostExecute.
     */
    private Dialog mDl;                 //loading dialog

    /**
     * Set in initData from the Book extra and sent both with the detail request and with every
     * cancel or confirm operation.
     */
    private String bo_id;           //订单的id

    /**
     * Guards the order operation so only one OpearateOrderThrad runs at a time.
     */
    private Thread mThread;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, which is the main
     * thread for an activity field, so these view updates run on the UI thread even though the
     * messages come from a worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AssociationConstant.OPERATE_ORDER_SUCCESS:
                    // Example: after the user confirms, type equals CONFIRM_ORDER, so the cancel
                    // button is hidden and the confirm button is disabled with the received label.
                    // This is the same state initView shows for status 4.
                    if (type == OpearateOrderThrad.CONFIRM_ORDER) {
                        order_cancel.setVisibility(View.GONE);
                        order_confirm.setText("已确认收货");
                        order_confirm.setEnabled(false);
                    } else if (type == OpearateOrderThrad.CANCEL_ORDER) {
                        order_confirm.setVisibility(View.GONE);
                        order_cancel.setText("订单已取消");
                        order_cancel.setEnabled(false);
                    }
                    ToastUtil.showShort(OrderDetailActivity.this, "操作成功");
                    // The result is set but the activity is not finished, so the caller receives
                    // it only when the user leaves. This local intent shadows the field of the
                    // same name.
                    Intent intent = new Intent();
                    // arg1 and arg2 are passed on unchanged as position and status; their values
                    // are filled in by the operation thread.
                    intent.putExtra(ORDER_POSITION, msg.arg1);
                    intent.putExtra(ORDER_STATUS, msg.arg2);
                    setResult(OPEARATE_ORDER, intent);
                    break;

                case AssociationConstant.OPERATE_ORDER_NOEXIST:
                    ToastUtil.showShort(OrderDetailActivity.this, "此订单不存在");
                    break;

                case AssociationConstant.OPERATE_ORDER_INVALID:
                    ToastUtil.showShort(OrderDetailActivity.this, "此订单无效");
                    break;

                case AssociationConstant.OPERATE_ORDER_ERROR:
                    ToastUtil.showShort(OrderDetailActivity.this, "操作失败，请稍后再试");
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
        // Must follow initView, because book is only read there and initData dereferences it.
        initData();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        bo_id = book.getBookID();
        // The parameter order (user id, then order id) must match params[0] and params[1] in
        // doInBackground.
        new GetBookOrderDetail(this).execute(HXSDKHelper.getInstance().getHXId(), bo_id);
    }

    /**
     * 初始化视图
     */
    private void initView() {

        btn_connect = (TextView) findViewById(R.id.btn_connect);
        ibtn_title_bar_back = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
        tv_titlebar_module_name = (TextView) findViewById(R.id.tv_titlebar_module_name);

        order_book_image = (ImageView) findViewById(R.id.book_img);
        order_book_name = (TextView) findViewById(R.id.book_name);
        order_total_price = (TextView) findViewById(R.id.book_total_money);
        order_book_time = (TextView) findViewById(R.id.order_book_time);
        order_book_amount = (TextView) findViewById(R.id.book_number);
        re_book_info = (RelativeLayout) findViewById(R.id.re_book_info);
        order_owner_avatar = (CircleImageView) findViewById(R.id.order_owner_avatar);
        order_owner_name = (TextView) findViewById(R.id.order_owner_name);
        order_owner_phone = (TextView) findViewById(R.id.order_owner_phone);
        order_address = (TextView) findViewById(R.id.order_address);

        logistics_list = (MyListView) findViewById(R.id.logistics_list);
        rl_operate_order = (RelativeLayout) findViewById(R.id.rl_operate_order);
        order_declare = (TextView) findViewById(R.id.order_declare);

        data = new ArrayList<LogisticsInfo>();
        adapter = new LogisticsInfoAdapter(this, data);
        logistics_list.setAdapter(adapter);

        order_declare.setOnClickListener(this);
        re_book_info.setOnClickListener(this);
        order_book_amount.setOnClickListener(this);
        ibtn_title_bar_back.setOnClickListener(this);
        btn_connect.setOnClickListener(this);


        order_cancel = (Button) findViewById(R.id.order_cancel);
        order_cancel.setOnClickListener(this);
        order_confirm = (Button) findViewById(R.id.order_confirm);
        order_confirm.setOnClickListener(this);

        intent = getIntent();
        // Precondition: the launching Intent must carry a Book under BOOK_ORDER, otherwise book is
        // null and the next lines throw; a missing position defaults to 0.
        book = (Book) intent.getSerializableExtra(BOOK_ORDER);
        position = intent.getIntExtra(ORDER_POSITION, 0);
        int orderStatus = book.getOrderStatus();
        // 按订单状态决定取消、确认按钮的显示
        switch (orderStatus) {
            // Statuses 0, 2, 3 and 7 hide both buttons. Status 1 leaves only cancel, and 6 leaves
            // only confirm. Statuses 4 and 5 show the finished state of confirm or cancel. Any
            // other value leaves both buttons as laid out in the XML.
            case 0:
                order_cancel.setVisibility(View.GONE);
                order_confirm.setVisibility(View.GONE);
                break;
            case 1:
                order_confirm.setVisibility(View.GONE);
                break;
            case 2:
                order_cancel.setVisibility(View.GONE);
                order_confirm.setVisibility(View.GONE);
                break;
            case 3:
                order_cancel.setVisibility(View.GONE);
                order_confirm.setVisibility(View.GONE);
                break;
            case 4://买家确认收到，交易完成
                order_cancel.setVisibility(View.GONE);
                order_confirm.setText("已确认收货");
                order_confirm.setEnabled(false);
                break;
            case 5://订单取消
                order_cancel.setText("订单已取消");
                order_cancel.setEnabled(false);
                order_confirm.setVisibility(View.GONE);
                break;
            case 6:
                order_cancel.setVisibility(View.GONE);
                break;
            case 7:
                order_cancel.setVisibility(View.GONE);
                order_confirm.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取预订书籍的数据
     *
     */
    private class GetBookOrderDetail extends AsyncTask<String, String, String> {
        private Context context;

        public GetBookOrderDetail(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is built only if none exists or the old one is hidden, so overlapping
            // calls do not stack loading dialogs.
            if (mDl == null || !mDl.isShowing()) {
                mDl = CommonDialog.LoadingDialogWithLogo(context);
                mDl.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String user_no = params[0];
            String bo_id = params[1];
            // Posts user_no and bo_id as form fields; the raw response text is handed to
            // onPostExecute on the UI thread.
            return new HttpUtil().requestByPostEncode(new String[]{"user_no", "bo_id"}, new String[]{user_no,
                    bo_id}, "http://bookdrift.example/app1/index.php/book_c/book_getOrderDetail");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mDl.dismiss();
            // A response that is empty, or that has no "status" text anywhere, counts as a server
            // error before any JSON parsing is tried.
            if ("".equals(result) || result.indexOf("status") == -1) {
                ToastUtil.showShort(context, "服务器出错");
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Views are filled only when status is RIGHT; any other status just shows the
                // error toast.
                if ("RIGHT".equals(jsonObject.getString("status"))) {
                    order_book_time.setText(jsonObject.getString("add_time"));
                    order_book_name.setText(jsonObject.getString("book_name"));
                    order_total_price.setText("金额：" + jsonObject.getString("order_totalprice"));
                    // Example: an order_quantity of 2 gives "数量:2本". A missing or non-integer
                    // value throws JSONException, which is caught below.
                    order_book_amount.setText("数量:" + jsonObject.getInt("order_quantity") + "本");
                    String image_url = jsonObject.getString("book_image_url");
                    // Picasso is called only for a non-empty URL; the same default drawable serves
                    // as placeholder and as error image.
                    if (image_url != null && !"".equals(image_url)) {
                        Picasso.with(context).load(image_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(order_book_image);
                    }

                    UserInfoSharedPreferences sp = new UserInfoSharedPreferences(context);
                    // The owner name and avatar come from the current user's local preferences
                    // rather than from the response, and the phone number comes from the Book
                    // extra.
                    String user_name = sp.getUserInfoFromLocalPreference("Z75eK3Adpm", "");
                    String avatar = sp.getUserInfoFromLocalPreference("fg4dhfgj96r", "");
                    if (avatar != null && !"".equals(avatar)) {
                        Picasso.with(context).load(avatar).into(order_owner_avatar);
                    }
                    order_owner_name.setText(user_name);
                    order_owner_phone.setText(book.getOrderUserTel());

                    order_address.setText(jsonObject.getString("user_addr"));

                    // Each element's key_time and value_content become one LogisticsInfo appended
                    // to data. The list is not cleared first, so every run of this task adds to
                    // what is already there.
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.opt(i);
                        LogisticsInfo info = new LogisticsInfo();
                        info.setUpdate_time(object.getString("key_time"));
                        info.setOgistics_content(object.getString("value_content"));
                        data.add(info);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShort(context, "服务器出错");
                }
            } catch (JSONException e) {
                // A parse failure partway through keeps whatever views were already set, and only
                // adds the error toast.
                e.printStackTrace();
                ToastUtil.showShort(context, "服务器出错");
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_title_bar_back:
                finish();
                break;
            case R.id.btn_connect:
                Intent tipsIntent = new Intent(this, UsingTipsDetailActivity.class);
                startActivity(tipsIntent);
                break;
            case R.id.re_book_info:
                // Opens the book page using the owner number, ISBN and fee type from the Book
                // extra rather than from the fetched details.
                Intent bookMoreIntent = new Intent(this, BookMoreDetailAct.class);
                bookMoreIntent.putExtra("user_no", book.getUserNo());
                bookMoreIntent.putExtra("book_isbn", book.getBookIsbn());
                bookMoreIntent.putExtra("fee_type", book.getFeeType());
                startActivity(bookMoreIntent);
                break;
            case R.id.order_declare:
                Intent declareIntent = new Intent(this, WebViewActivity.class);
                declareIntent.putExtra("title", "订单说明");
                declareIntent.putExtra("content", "http://bookdrift.example/app1/web/order_detail_tips.html");
                startActivity(declareIntent);
                break;
            case R.id.order_cancel:
                MessageDialog dialog = new MessageDialog(OrderDetailActivity.this);
                dialog.setDialogTitle("提示");
                dialog.setDialogMessage("您确定要取消订单吗?");
                dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

                    @Override
                    public void onClick() {
                        // type is set only inside the positive-button callback, so dismissing the
                        // dialog leaves the state untouched.
                        type = OpearateOrderThrad.CANCEL_ORDER;
                        // 1.确认收到货;0:取消预订
                        opearateOrder(type);
                    }
                });
                dialog.showDialog();
                break;
            case R.id.order_confirm:
                MessageDialog confirmDialog = new MessageDialog(OrderDetailActivity.this);
                confirmDialog.setDialogTitle("提示");
                confirmDialog.setDialogMessage("收到书了才能点击确认收书噢");
                confirmDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

                    @Override
                    public void onClick() {
                        type = OpearateOrderThrad.CONFIRM_ORDER;
                        // 1.确认收到货;0:取消预订
                        opearateOrder(type);
                    }
                });
                confirmDialog.showDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 取消订单，确认收货
     */
    private void opearateOrder(int type) {
        // When an earlier operation thread is still alive, the new request is dropped silently.
        // The list position travels with the thread so it can be reported back in the result.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new OpearateOrderThrad(mHandler, position, HXSDKHelper.getInstance().getHXId(), bo_id, type);
            mThread.start();
        }
    }
}
