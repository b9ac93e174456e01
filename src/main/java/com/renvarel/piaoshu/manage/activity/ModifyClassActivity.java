/*
 * Lets the user pick a new certified class from a paged, searchable list and submit it. Pages are
 * fetched on a background thread by GetClassbuyClassRunnable and delivered to the main-thread
 * handler, which appends rows, advances pageNum and removes the loading footer. Scrolling to the
 * bottom requests the next page while fewer than totalNum rows are held. Tapping the title's right
 * text starts GetChangeCertNumRunnable; the handler's code-210 case then builds a confirm dialog
 * whose positive button runs ModifyClassTask, which posts the selected class and, on success, sets
 * result 11 and finishes.
 */
package com.renvarel.piaoshu.manage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.util.Util;
import com.renvarel.piaoshu.manage.adapter.ClassbuyInfoAdapter;
import com.renvarel.piaoshu.manage.domain.ClassbuyInfo;
import com.renvarel.piaoshu.manage.thread.GetChangeCertNumRunnable;
import com.renvarel.piaoshu.manage.thread.GetClassbuyClassRunnable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改班级
 */
@SuppressLint("ShowToast")
public class ModifyClassActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private TextView btn_apply_classbuy;
	private ListView lv_class;
	private ClassbuyInfoAdapter adapter;
	private SearchView search_class;
	/**
	 * Search keyword sent with every page request; an empty string means no filter, and only
	 * search() changes it.
	 */
	private String mKeyWord = "";
	/**
	 * Loading dialog, replaced by each search or change-count request and dismissed by the handler
	 * on any message, whatever its code.
	 */
	private Dialog mdl;
	private TextView tv_my_class;
	private String my_class = "";
	/**
	 * Zero-based index of the next page to request; search() resets it to 0 and it is incremented
	 * only after a page arrives successfully.
	 */
	private int pageNum;
	/**
	 * Total row count reported in arg1 of the last successful page, compared with list.size() to
	 * decide whether more pages exist.
	 */
	private int totalNum;
	private ClassbuyInfo mSelectClass;// 选中的班级
	/**
	 * Created on the first code-210 reply and reused, so its texts and positive listener are set
	 * again on each later reply.
	 */
	private MessageDialog messageDialog;

	private Thread mThread;
	/**
	 * Handler of the most recent page request; older handlers compare themselves against it and
	 * drop their replies.
	 */
	private Handler mLoadHandler;
	private Thread mTipsThread;

	/**
	 * Backing list read directly by the adapter; it is changed on the main thread, and rows are
	 * appended page by page.
	 */
	private ArrayList<ClassbuyInfo> list = new ArrayList<ClassbuyInfo>();
	// 加载更多相关
	private int visibleLastIndex;
	/** 底部视图 当加载更多时显示 */
	private View mFooter;
	/**
	 * True while mFooter is attached, so the handler removes it once, after whatever reply
	 * arrives.
	 */
	private boolean hasFooterView;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mdl != null && mdl.isShowing()) {
				mdl.dismiss();
			}

			switch (msg.what) {

			case 203:// 加载数据成功
				@SuppressWarnings("unchecked")
				ArrayList<ClassbuyInfo> tempArticleList = (ArrayList<ClassbuyInfo>) msg.obj;
				// Example: a reply with 3 rows and arg1 25 grows list by 3 and sets totalNum to
				// 25, and pageNum then points at the following page.
				totalNum = msg.arg1;
				list.addAll(tempArticleList);
				adapter.notifyDataSetChanged();
				pageNum++;
				break;

			case 204:// 已经没有更多内容供加载显示
				ToastUtil.showShort(ModifyClassActivity.this, "没有更多内容");
				break;

			case 205:// 加载数据失败
				ToastUtil.showShort(ModifyClassActivity.this, "获取数据失败");
				break;
			case 210: {// 是否能修改认证班级
				if (messageDialog == null) {
					messageDialog = new MessageDialog(ModifyClassActivity.this);
					messageDialog.setDialogTitle("提示");
					messageDialog.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {

						@Override
						public void onClick() {
							search_class.clearFocus();
						}
					});
				}

				// Remaining change count from the reply, shown inside the ALLOW message.
				final int leftNum = msg.arg1;
				String isCanChange = (String) msg.obj;

				// A status other than NOT_ALLOW or ALLOW leaves the dialog with the texts and
				// listener of the previous reply.
				if ("NOT_ALLOW".equals(isCanChange)) {
					messageDialog.setCancelBtnGone();
					messageDialog.setPosText("好的");
					messageDialog.setDialogMessage("班级购书籍已经在准备阶段，暂时不能更改认证班级。");
					// Sets a positive listener that does nothing, so in this state the dialog only
					// informs.
					messageDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

						@Override
						public void onClick() {

						}
					});
				} else if ("ALLOW".equals(isCanChange)) {
					messageDialog.setPosText("确定保存");
					messageDialog.setNegText("再想想");
					messageDialog.setDialogMessage("班级购书籍将会以班级形式配送，更改为错误班级，将会导致你无法收到班级购的书，您目前还剩下" + leftNum
							+ "次更改认证机会。确定要保存新的班级信息吗？");
					messageDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

						@Override
						public void onClick() {
							String user_no = HXSDKHelper.getInstance().getHXId();
							// The arguments must keep this order, because ModifyClassTask reads
							// them by index: user number, the value Util.get20RandomDigital
							// derives from it, class, contact number and trimmed contact name.
							new ModifyClassTask().execute(user_no, Util.get20RandomDigital(user_no),
									mSelectClass.getMajor_class(), mSelectClass.getContact_no(), mSelectClass
											.getContact_name().trim());
						}
					});
				}

				// The dialog is configured first but shown only when a row has been tapped and it
				// is not already on screen.
				if (mSelectClass == null) {
					ToastUtil.showShort(ModifyClassActivity.this, "你还未选择班级");
				} else if (!messageDialog.isShowing()) {
					messageDialog.showDialog();
				}

				break;
			}
			case 404:// 程序异常
				ToastUtil.showShort(ModifyClassActivity.this, "程序异常");
				break;
			default:
				break;
			}
			// Runs for every message code, so a failed or empty page also clears the footer.
			if (hasFooterView) {
				lv_class.removeFooterView(mFooter);
				hasFooterView = false;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_chang_class);
		setTitle("修改班级");
		setRightTextView("保存");
		// Current class text passed in by the starting intent, shown above the list.
		my_class = getIntent().getStringExtra("my_class");
		initView();

		// First load fetches page 0 with an empty keyword behind a loading dialog.
		mdl = CommonDialog.LoadingDialogWithLogo(this);
		mdl.show();
		loadData();
	}

	private void initView() {
		search_class = (SearchView) findViewById(R.id.search_class);
		tv_my_class = (TextView) findViewById(R.id.tv_my_class);
		lv_class = (ListView) findViewById(R.id.lv_class);
		btn_apply_classbuy = (TextView) findViewById(R.id.btn_apply_classbuy);
		btn_apply_classbuy.setOnClickListener(this);
		mFooter = LayoutInflater.from(this).inflate(R.layout.footer_with_progressbar, null, false);

		adapter = new ClassbuyInfoAdapter(list, this);
		lv_class.setAdapter(adapter);
		tv_my_class.setText(my_class);
		lv_class.setOnScrollListener(this);
		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectPosition(position);
				adapter.notifyDataSetChanged();
				// mSelectClass keeps the row object that the confirm dialog later reads; the
				// adapter position only drives the highlight.
				mSelectClass = list.get(position);
			}
		});

		search_class.setIconifiedByDefault(false);
		search_class.clearFocus();

		search_class.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				search(query.toString().trim());
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the box reloads the unfiltered list, while non-empty typing waits for
				// submit; returning false keeps the SearchView's default handling.
				if (TextUtils.isEmpty(newText))
					search("");

				return false;
			}
		});
	}

	private void search(String key) {
		mKeyWord = key;
		list.clear();
		pageNum = 0;
		// Dropping the thread reference lets loadData start a new request even while an older one
		// is still running; replies from the older one are then ignored through mLoadHandler.
		mThread = null;

		mdl = CommonDialog.LoadingDialogWithLogo(this);
		mdl.show();
		loadData();
		// Clears the row highlight because the list is being rebuilt from page 0.
		adapter.setSelectPosition(-1);
		search_class.clearFocus();

	}

	@Override
	protected void onTitleRightTvClicked(View v) {
		getModifyCertNum();
	}

	/**
	 * 获得可以修改认证的机会
	 */
	private void getModifyCertNum() {
		mdl = CommonDialog.LoadingDialogWithLogo(this);
		mdl.show();
		// A second tap while a check is still running only shows another loading dialog; the reply
		// goes straight to handler, without the mLoadHandler filter.
		if (mTipsThread == null || !mTipsThread.isAlive()) {
			mTipsThread = new Thread(new GetChangeCertNumRunnable(HXSDKHelper.getInstance().getHXId(), handler));
			mTipsThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply_classbuy:
			Intent intent = new Intent(ModifyClassActivity.this, ApplyClassBuyActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last row is on screen when visibleLastIndex equals the adapter's count; e.g. rows 10
		// to 19 visible gives 10 + 10 = 20, matching a 20-row list.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount()) {
			// 加载更多数据
			if (list.size() < totalNum) {
				lv_class.addFooterView(mFooter);
				hasFooterView = true;
				loadData();
			} else {
				Toast.makeText(ModifyClassActivity.this, "数据已加载完！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Skips starting a request while the current thread is alive, so repeated scroll triggers
		// during one load do not fetch the same page twice.
		if (mThread == null || !mThread.isAlive()) {
			mLoadHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only replies to the latest request reach the page handler.
					if (this == mLoadHandler) {
						handler.handleMessage(msg);
					}
				}
			};
			// The request captures the user id, a locally stored preference value, the keyword and
			// the page index as they are now; later changes to pageNum do not affect it.
			mThread = new Thread(new GetClassbuyClassRunnable(HXSDKHelper.getInstance().getHXId(),
					new UserInfoSharedPreferences(this).getUserInfoFromLocalPreference("jdkaHFDe25", ""), mKeyWord,
					pageNum, mLoadHandler));
			mThread.start();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index one past the last visible item, read by onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * 提交班级
	 */
	private class ModifyClassTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String user_no = params[0];
			String uc_sn = params[1];
			String stu_class = params[2];
			String contact_no = params[3];
			String contact_name = params[4];

			HttpUtil util = new HttpUtil();
			// Field names and values are paired by position, so both arrays must keep the same
			// order.
			return util.requestByPostEncode(new String[] { "user_no", "uc_sn", "stu_class", "contact_no",
					"contact_name" }, new String[] { user_no, uc_sn, stu_class, contact_no, contact_name },
					"https://campus-books.example/app/index.php/classbuy_c/classbuy_changeCertificate");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A response without the text status is treated like an empty one before any JSON
			// parsing.
			if (result.equals("") || result.indexOf("status") == -1) {
				ToastUtil.showShort(ModifyClassActivity.this, "服务器出错，操作失败");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						Log.d(ModifyClassTask.class.getSimpleName(), result);
						ToastUtil.showShort(ModifyClassActivity.this, "修改成功");
						// Result code 11 tells the starting activity that the class was changed.
						setResult(11);
						finish();

					} else if ("OVER_NUM".equals(jsonObject.getString("status"))) {
						ToastUtil.showShort(ModifyClassActivity.this, "你已经超过修改次数，请联系客服");
					} else if ("SIGN_USER".equals(jsonObject.getString("status"))) {
						ToastUtil.showShort(ModifyClassActivity.this, "该用户是班级购负责人不让修改");
					} else {
						ToastUtil.showShort(ModifyClassActivity.this, "操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(ModifyClassActivity.this, "服务器出错，操作失败");
				}
			}
		}
	}
}
