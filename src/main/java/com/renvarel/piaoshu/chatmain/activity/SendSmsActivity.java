/*
 * Lets the user send a templated SMS about a named book to another user, either free or for the
 * price the server returns. On create it reads the sender's number from local preferences and the
 * recipient's nick and number from the intent. If the device is online, it starts two load tasks:
 * one fills the template list and the other puts the price on the send button. Both share one
 * progress dialog, which is closed when finishHttpCount reaches 2. Picking a template in the
 * adapter copies its text into the header, and typing a book name updates the adapter. Sending
 * posts the chosen template id and book name, and on success also sends a chat text to the
 * recipient through the Hyphenate client.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookCashActivity;
import com.renvarel.piaoshu.chatmain.adapter.SendSmsAdapter;
import com.renvarel.piaoshu.chatmain.domain.SmsModel;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every action-bar and header click is routed through onClick by view id.
 */
public class SendSmsActivity extends Activity implements View.OnClickListener {

	private TextView mSmsTemplateTv;
	private EditText mBookNameEt;
	private Button mSendSmsBtn;
	private ListView mSmsListView;

	private String mUserNo;
	private String mToUserNick;
	private String mToUserNo;
	/**
	 * Progress dialog created by whichever load task's onPreExecute runs first; SendSmsAsyncTask
	 * reuses it.
	 */
	private Dialog mdl;
	private List<SmsModel> mSmsList;
	private SendSmsAdapter mAdapter;
	/**
	 * Each load task increments this in onPostExecute, so the dialog closes when the second
	 * finishes, in either order.
	 */
	private int finishHttpCount = 0;
	private EMConversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendsms);
		initView();
	}

	private void initView() {
		UserInfoSharedPreferences userInfoSharedPreferences = new UserInfoSharedPreferences(this);
		// The sender's user number read from a stored preference key; it falls back to an empty
		// string.
		mUserNo = userInfoSharedPreferences.getUserInfoFromLocalPreference("21F76EoHv5tKWSMW", "");
		Intent intent = getIntent();
		mToUserNick = intent.getStringExtra("user_nick");
		// The recipient number serves as the form field, the conversation id and the chat message
		// target.
		mToUserNo = intent.getStringExtra("to_user_no");
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		((TextView) findViewById(R.id.action_bar_title)).setText("发送短信");
		TextView leftTv = (TextView) findViewById(R.id.action_bar_left_tv);
		leftTv.setText("历史信息");
		leftTv.setOnClickListener(this);
		mSmsListView = (ListView) findViewById(R.id.list);
		// 添加header
		View header = LayoutInflater.from(this).inflate(R.layout.sendsms_header, null);
		mSmsTemplateTv = (TextView) header.findViewById(R.id.send_sms_mode_tv);
		// 设置点击事件
		mSmsTemplateTv.setOnClickListener(this);
		// header控件点击事件
		header.findViewById(R.id.send_sms_help_tv).setOnClickListener(this);
		mBookNameEt = (EditText) header.findViewById(R.id.send_sms_book_name_et);
		// 添加文本改变监听器
		mBookNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					onBookNameChange(s.toString());
				}
			}
		});
		mSendSmsBtn = (Button) header.findViewById(R.id.send_sms_btn);
		mSendSmsBtn.setOnClickListener(this);
		mSmsListView.addHeaderView(header);

		mSmsList = new ArrayList<SmsModel>();
		mAdapter = new SendSmsAdapter(this, mSmsList);
		mSmsListView.setAdapter(mAdapter);
		mAdapter.setOnCheckClickListener(new SendSmsAdapter.OnCheckClickListener() {

			@Override
			public void onCheck(int position) {
				// -1 means no template is selected; the empty header text then blocks sending
				// through the empty check in onClick.
				if (position == -1) {
					mSmsTemplateTv.setText("");
				} else {
					mSmsTemplateTv.setText(mSmsList.get(position).getMm_content());
				}
			}
		});
		// 判断网络
		if (HttpUtil.isConnected(this)) {
			getTemplateAsyncTask.execute();
			chkSmsAsyncTask.execute();
		} else {
			ToastUtil.showShort(this, getString(R.string.net_error));
		}
		conversation = EMClient.getInstance().chatManager().getConversation(mToUserNo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			this.onBackPressed();
			break;
		case R.id.action_bar_left_tv:
			// 查看历史短信
			startActivity(new Intent(this, SmsHistoryActivity.class));
			break;
		case R.id.send_sms_help_tv:
			startActivity(new Intent(this, AboutSmsActivity.class));
			break;
		case R.id.send_sms_btn:// 发送短信
			// Checks run in order: book name first, then template text. Both must be non-empty
			// before connectivity is checked or a request is sent.
			if (mBookNameEt.getText().toString().isEmpty()) {
				requestEditTextFocus();
				ToastUtil.showShort(this, "请先输入书本名称");
			} else if (mSmsTemplateTv.getText().toString().isEmpty()) {
				ToastUtil.showShort(this, "请先选择要发送的短信模版");
			} else {
				if (HttpUtil.isConnected(this)) {
					new SendSmsAsyncTask().execute();
				} else {
					ToastUtil.showShort(this, getString(R.string.net_error));
				}
			}
			break;
		case R.id.send_sms_mode_tv:// 短信模版
			// 判断书本名称输入框是否为空
			if (mBookNameEt.getText().toString().isEmpty()) {
				requestEditTextFocus();
				ToastUtil.showShort(this, "请先输入书本名称");
			}
			break;
		default:
			break;
		}
	}

	private void onBookNameChange(String name) {
		// The adapter gets the name wrapped in book-title brackets, e.g. 三体 becomes 《三体》, while
		// the request sends the raw text from the field.
		mAdapter.setBookName("《" + name + "》");
	}

	public void requestEditTextFocus() {
		mBookNameEt.requestFocus();
		// The field sits in the list header, so the list scrolls to the top. The keyboard is
		// requested 500 ms later, after focus and scrolling have taken effect.
		mSmsListView.smoothScrollToPosition(0);
		mSmsListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 显示键盘
				InputMethodManager imp = (InputMethodManager) SendSmsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imp.showSoftInput(mBookNameEt, 0);
			}
		}, 500);

	}

	class SendSmsAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// mm_id comes from the adapter's current choice; the template text checked in onClick
			// is only set when a row has been chosen.
			String result = new HttpUtil().requestByPostEncode(new String[] { "user_no", "to_user_no", "to_user_name", "mm_id", "book_name" },
					new String[] { mUserNo, mToUserNo, mToUserNick, mSmsList.get(mAdapter.getCurrentChooseItem()).getMm_id(),
							mBookNameEt.getText().toString() }, "http://app.example/server1/index.php/message_c/message_sendMsg");
			if (!result.contains("status")) {
				result = "fail";
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the dialog that a load task created earlier.
			mdl.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mdl != null && mdl.isShowing()) {
				mdl.dismiss();
			}
			if ("fail".equals(result)) {
				ToastUtil.showShort(SendSmsActivity.this, "发送短信失败");
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(result);
				String status = jsonObj.getString("status");
				if ("RIGHT".equals(status)) {// 成功
					// 发送一条信息给服务器/并发送一条消息给对方
					String pay_price = jsonObj.getString("pay_price");
					// The updated price relabels the button: "0" gives 发送（免费）, and "0.5" gives
					// 发送（0.5元）.
					mSendSmsBtn.setText("发送（" + ("0".equals(pay_price) ? "免费" : pay_price + "元") + "）");
					ToastUtil.showShort(SendSmsActivity.this, "发送短信成功");
					// 发送一条消息给对话框
					sendText(mSmsTemplateTv.getText().toString().trim());
				} else if ("NOTEXIST".equals(status)) {
					ToastUtil.showShort(SendSmsActivity.this, "你的账号不合法");
				} else if ("NOTCERT".equals(status)) {
					MessageDialog dialog = new MessageDialog(SendSmsActivity.this);
					dialog.setDialogMessage("还未进行用户认证，是否前往认证？");
					dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

						@Override
						public void onClick() {
							// 跳转到认证界面
							PiaoshuApplication.getInstance().chkVerifi(SendSmsActivity.this);

						}

					});
					dialog.setDialogTitle("提示");
					dialog.showDialog();
				} else if ("NOTENOUGH".equals(status)) {
					MessageDialog dialog = new MessageDialog(SendSmsActivity.this);
					dialog.setDialogMessage("您的钱包余额不足，是否前往充值？");
					dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

						@Override
						public void onClick() {
							// 跳转到充值界面
							startActivity(new Intent(SendSmsActivity.this,BookCashActivity.class));
						}
					});
					dialog.setDialogTitle("提示");
					dialog.showDialog();
				} else if ("WRONG".equals(status)) {
					ToastUtil.showShort(SendSmsActivity.this, "短信模版有误");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void sendText(String content) {
		// Empty content sends nothing.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			// 设置消息body
			EMTextMessageBody txtBody = new EMTextMessageBody(content);
			message.addBody(txtBody);
			// 设置接收人
			message.setTo(mToUserNo);
			// 添加扩展属性
			message.setAttribute("notice_type", "message_notify");
			EMClient.getInstance().chatManager().sendMessage(message);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared dialog if it is still showing so it does not outlive the activity
		// window.
		if (mdl != null && mdl.isShowing()) {
			mdl.dismiss();
		}
	}

	/**
	 * 获取短信模版
	 */
	AsyncTask<Void, Void, String> getTemplateAsyncTask = new AsyncTask<Void, Void, String>() {

		@Override
		protected String doInBackground(Void... params) {
			String result = new HttpUtil().requestByPostEncode(new String[] { "user_no" }, new String[] { mUserNo },
					"http://app.example/server1/index.php/message_c/message_getMsgModel");
			// Returns either the raw "list" JSON text or "fail"; onPostExecute does the array
			// parsing.
			if (result.contains("status")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String status = jsonObj.getString("status");
					if ("RIGHT".equals(status)) {
						result = jsonObj.getString("list");
					} else {
						result = "fail";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = "fail";
				}
			} else {
				result = "fail";
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first task to reach this point creates and shows the dialog; the second
			// sees it non-null.
			if (mdl == null) {
				mdl = CommonDialog.ProgressDialog(SendSmsActivity.this);
				mdl.show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			finishHttpCount++;
			if (finishHttpCount == 2) {
				mdl.dismiss();
			}
			if ("fail".equals(result)) {
				ToastUtil.showShort(SendSmsActivity.this, "获取短信模版错误");
			} else if (result.contains("mm_id")) {
				try {
					JSONArray jsonArr = new JSONArray(result);
					for (int i = 0; i < jsonArr.length(); i++) {
						SmsModel m = new SmsModel();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						m.setMm_content(jsonObj.getString("mm_content"));
						m.setMm_id(jsonObj.getString("mm_id"));
						m.setMm_type(jsonObj.getString("mm_type"));
						mSmsList.add(m);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShort(SendSmsActivity.this, "暂无短信模版");
			}
		}

	};

	/**
	 * 查看短信金额
	 */
	AsyncTask<Void, Void, String> chkSmsAsyncTask = new AsyncTask<Void, Void, String>() {

		@Override
		protected String doInBackground(Void... params) {
			String result = new HttpUtil().requestByPostEncode(new String[] { "user_no" }, new String[] { mUserNo },
					"http://app.example/server1/index.php/message_c/message_chkMsg");
			if (result.contains("status")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String status = jsonObj.getString("status");
					if ("RIGHT".equals(status)) {
						// Reduces the reply to the bare pay_price string, or "fail".
						result = jsonObj.getString("pay_price");
					} else {
						result = "fail";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = "fail";
				}
			} else {
				result = "fail";
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mdl == null) {
				mdl = CommonDialog.ProgressDialog(SendSmsActivity.this);
				mdl.show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			finishHttpCount++;
			if (finishHttpCount == 2) {
				mdl.dismiss();
			}
			if ("fail".equals(result)) {
				ToastUtil.showShort(SendSmsActivity.this, "获取短信金额失败");
				// 顺便结束
				SendSmsActivity.this.finish();
			} else {
				// Same label format as after sending: "0" shows 免费, and any other value shows the
				// amount with 元.
				mSendSmsBtn.setText("发送（" + ("0".equals(result) ? "免费" : result + "元") + "）");
			}
		}

	};
}
