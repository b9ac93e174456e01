/*
 * Shows the user's wallet: a balance read from local preferences, a paged list of cash records, a
 * recharge button and a withdrawal button. Records are fetched by GetCashListAsyncTask, and the
 * fields page, isRefresh and totalNum decide which page is requested and whether a response
 * replaces or extends the list. Withdrawal starts a WeChat SendAuth request in getCode. Later,
 * onResume picks up an authorization code from the application object and passes it to getOpenid,
 * which exchanges it for an openid on a background thread. mHandler then either opens
 * CashWithdrawActivity with that openid or reports failure.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.adapter.BookCashAdapter;
import com.renvarel.piaoshu.bookdrift.domain.Cash;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：提现
 */
public class BookCashActivity extends BaseActivity implements View.OnClickListener{

	private ListView listView;
	private IWXAPI api;
	private BookCashAdapter adapter;
	/**
	 * Intent extra key under which the openid is passed to CashWithdrawActivity.
	 */
	public	static final String OPEN_ID="open_id";
	private ArrayList<Cash> list;
	private SwipeRefreshLayoutWithFooter layout;
	/**
	 * Zero-based page index sent as page_num; reset to 0 on refresh and incremented on load-more.
	 */
	private int page;
	/**
	 * True when the next response must replace the list rather than be appended to it.
	 */
	private boolean isRefresh;
	/**
	 * Total record count reported by the server, used to stop load-more once the list holds every
	 * record.
	 */
	private int totalNum;
	/**
	 * Loading dialog shown when a withdrawal starts; dismissed by getCode, by the 260 message, or
	 * by onResume when no code is pending.
	 */
	private Dialog mdl;
	/**
	 * Written on the background thread in getOpenid and read on the main thread after message 257
	 * arrives.
	 */
	private String openId;
	private TextView user_cash;//用户账户的现金额度
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_book_cash_out);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		mdl = CommonDialog.LoadingDialogWithLogo(this);
		setTitle("我的钱包");
		initView();
		// Posted so the first load runs after onCreate finishes; page 0 with isRefresh set means
		// the first result replaces the empty list.
		layout.post(new Runnable() {
			@Override
			public void run() {
				layout.setRefreshing(true);
				page = 0;
				isRefresh = true;
				getCashList(page+"");
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String code = PiaoshuApplication.getInstance().code;
		// A pending code is exchanged once and cleared at once, so a later resume does not repeat
		// the exchange; with no code, a loading dialog left from a withdrawal attempt is closed.
		if (code != null && !"".equals(code)) {
			getOpenid(code);
			PiaoshuApplication.getInstance().code = null;
		}else{
			if (mdl != null && mdl.isShowing()) {
				mdl.dismiss();
			}
		}
		//设置用户账户的可提现金额
		user_cash.setText("¥"+new UserInfoSharedPreferences(BookCashActivity.this).getUserInfoFromLocalPreference("gG2AGjgEiaJA", "0"));
	    //设置人民币符号的字体大小
		String cashStr = user_cash.getText().toString();
		// The text is "¥" plus the stored balance (default "0"); the span covers index 0 to 1, so
		// only the currency sign is set to 20 dp.
		SpannableString cashSpan = new SpannableString(cashStr);
		AbsoluteSizeSpan leavePriceSize = new AbsoluteSizeSpan(20, true); //设置字体大小
		cashSpan.setSpan(leavePriceSize, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		user_cash.setText(cashSpan);
	}
	
	private void initView(){
		Button cashOutBtn = (Button) findViewById(R.id.cash_out_btn);
		cashOutBtn.setOnClickListener(this);
		Button cashInBtn = (Button)findViewById(R.id.cash_in_btn);
		cashInBtn.setOnClickListener(this);
		user_cash = (TextView) findViewById(R.id.user_cash);
		initListView();
		initLayout();
	}
	
	private void initListView(){
		listView = (ListView)findViewById(R.id.list);
		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.layout);
		list = new ArrayList<Cash>();
		adapter = new BookCashAdapter(this, list);
		// Adding the footer before setAdapter makes the ListView wrap the adapter so the footer
		// can be added and removed later; it is removed at once so the list starts without it.
		listView.addFooterView(layout.getFooter());
		listView.setAdapter(adapter);
		listView.removeFooterView(layout.getFooter());
	}
	
	private void initLayout() {
		layout.setColorSchemeResources(R.color.blue,R.color.green);
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				page = 0;
				getCashList(page + "");
			}
		});
		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
			@Override
			public void onLoad() {
				// For example, totalNum 25 with 25 rows shows the toast and ends loading, while 20
				// rows requests page+1. A totalNum of 0 never blocks, so a request is still made
				// before any count is known.
				if (list.size() == totalNum && totalNum != 0) {
					ToastUtil.showShort(BookCashActivity.this, "没有更多的信息了");
					if (layout != null && layout.isLoading) {
						layout.setLoading(false);
					}
				} else {
					isRefresh = false;
					page++;
					getCashList(page + "");
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cash_out_btn:
			// The dialog is shown first, so every failure path after this must dismiss it.
			mdl.show();
			getCode();
			break;
		case R.id.cash_in_btn:
			//充值
			startActivity(new Intent(this, CashRechargeActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stops early, closing the dialog, if WeChat is missing or its API is unsupported. The
	 * authorization request is sent off the main thread, and this method does not wait for its
	 * result.
	 */
	private void getCode() {
		if(!api.isWXAppInstalled()){
			Toast.makeText(this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
			if (mdl.isShowing()) {
				mdl.dismiss();
			}
			return;
		} else if(!api.isWXAppSupportAPI()){
			Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
			if (mdl.isShowing()) {
				mdl.dismiss();
			}
			return;
		}
		getIntent();
		new Thread(){
			@Override
			public void run() {
				api.registerApp("YOUR_WECHAT_APP_ID");
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "shizhu_piaoshu";
				api.sendReq(req);
			}
		}.start();
	}

	/**
	 * Any protocol, I/O or JSON error, or a body containing "errmsg", posts 260. Otherwise openId
	 * is set from the "openid" field before 257 is posted, so the handler always sees the new
	 * value. The client is closed in finally on every path.
	 */
	public void getOpenid(final String code) {
		if (HttpUtil.isConnected(this)) {
			new Thread() {
				@Override
				public void run() {
					CloseableHttpClient httpClient=HttpClients.createDefault();
					HttpGet httpGet=new HttpGet(HttpUtil.toServer("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="+code+"&grant_type=authorization_code"));
					try {
						CloseableHttpResponse response = httpClient.execute(httpGet);
						String result=EntityUtils.toString(response.getEntity());
						response.close();
						Message msg = mHandler.obtainMessage();
						// A plain substring test runs before parsing; only bodies without "errmsg"
						// are parsed as JSON.
						if (result.contains("errmsg")) {
							msg.what=260;
						}else{
							JSONObject resultJson=new JSONObject(result);
							openId=resultJson.getString("openid");
							msg.what=257;
						}
						mHandler.sendMessage(msg);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(260);
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(260);
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(260);
					} finally {
						try {
							httpClient.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		} else {
			ToastUtil.showShort(BookCashActivity.this, R.string.net_error);
		}
	}
	
	/**
	 * Created on the main thread, so messages from the background thread are handled on the UI
	 * thread. On 257 the dialog stays up; onResume closes it on return, because the code has been
	 * cleared by then.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 257:
				// 获取openid成功，进入提现页面
				Intent intent = new Intent(BookCashActivity.this, CashWithdrawActivity.class);
				intent.putExtra(OPEN_ID, openId);
				startActivity(intent);
				break;
			case 260:
				if (mdl != null && mdl.isShowing()) {
					mdl.dismiss();
				}
				ToastUtil.showShort(BookCashActivity.this, "提现失败");
				break;
			}
		}
	};
	
	private void getCashList(String page){
		GetCashListAsyncTask task = new GetCashListAsyncTask();
		task.execute(page);
	}
	
	/**
	 * Takes the page number as its only parameter and posts it with the stored user_no;
	 * onPostExecute runs on the UI thread and updates the shared list.
	 */
	class GetCashListAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			UserInfo userInfo = new UserInfoSharedPreferences(BookCashActivity.this).getUserEntityFromLocalPreference();
			String user_no = userInfo.getUserNo();
			String[] paramName = {"page_num", "user_no"};
			String[] paramValue = {params[0], user_no};
			HttpUtil httpUtil = new HttpUtil();
			return httpUtil.requestByPostEncode(paramName, paramValue, "https://service.example/app1/index.php/users_c/user_getCash");
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A response without "status" is treated as an error text and shown as is.
			if (result.contains("status")) {
				try {
					JSONObject resultJson = new JSONObject(result);
					String status = resultJson.getString("status");
					if ("RIGHT".equals(status)) {
						ArrayList<Cash> tempList = new ArrayList<Cash>();
						totalNum = Integer.parseInt(resultJson.getString("totalNum"));
						JSONArray listJson = resultJson.getJSONArray("list");
						// An empty page still reaches the replace step below, so a refresh with no
						// data clears the old rows.
						if (listJson.length() == 0) {
							ToastUtil.showShort(BookCashActivity.this, "暂时没有数据");
						}else{
							for (int i = 0; i < listJson.length(); i++) {
								JSONObject item = listJson.getJSONObject(i);
								Cash cash=new Cash();
								cash.setUc_type(item.getString("uc_type"));
								cash.setOrder_no(item.getString("pay_sn"));
								cash.setAmount(item.getString("amount"));
								cash.setRemark(item.getString("remark"));
								cash.setUc_status(item.getString("uc_status"));
								cash.setAdd_time(item.getString("add_time"));
								cash.setComfirm_time(item.getString("comfirm_time"));
								tempList.add(cash);
							}
						}
						// Refresh replaces the rows, while load-more appends the next page after
						// those already shown.
						if(isRefresh){
							list.clear();
							list.addAll(tempList);
						}else{
							list.addAll(tempList);
						}
						adapter.notifyDataSetChanged();
					}else if("ERROR".equals(status)){
						ToastUtil.showShort(BookCashActivity.this, resultJson.getString("detail"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.showShort(BookCashActivity.this, result);
			}
			// Loading is checked first, so only one indicator is turned off per response.
			if (layout.isLoading) {
				layout.setLoading(false);
			} else if (layout.isRefreshing()) {
				layout.setRefreshing(false);
			}
		}
	}
	
	//绘制我要提现的对话框
	private void openPswDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(R.layout.out_cash_dialog, null);
		final EditText outCashAmount = (EditText) v.findViewById(R.id.out_cash_amount);
		final EditText psw = (EditText) v.findViewById(R.id.user_psw);
		final EditText remark = (EditText) v.findViewById(R.id.user_remark);
		Dialog dialog = builder.setView(v)
		.setTitle("提现－提现金额将直接转到你的微信账户")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String cashAmount = outCashAmount.getText().toString().trim();
				String pswStr = psw.getText().toString().trim();
				remark.getText().toString().trim();
				if(!TextUtils.isEmpty(cashAmount) && !TextUtils.isEmpty(pswStr)){
					int firstPort = cashAmount.indexOf(".");//小数点的位置
					// Cuts the amount to two decimals: for "12.3456", firstPort is 2 and the
					// length 7 exceeds 4, giving substring(0, 5) = "12.34"; "12.3" is left
					// unchanged.
					if((firstPort!=-1) && cashAmount.length()>firstPort+2){
						cashAmount = cashAmount.substring(0, firstPort+3);
					}
				}else{
					ToastUtil.showShort(BookCashActivity.this, "金额或密码不能为空");
				}
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mdl != null && mdl.isShowing()) {
					mdl.dismiss();
				}
			}
		}).create();
		// The dialog cannot be dismissed with the back key; only its buttons close it.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	//生成订单号
  	private String get30RandomDigital(String user_no){
  		//产生一个随机数
  		Random rand = new Random();
  		// nextInt(899999) yields 0 to 899998, so num is always six digits, from 100000 to 999998.
  		int num = rand.nextInt(899999) + 100000;
  		// The result joins user_no, the six random digits and the current time in milliseconds.
  		return user_no+num+System.currentTimeMillis();
  	}
}
