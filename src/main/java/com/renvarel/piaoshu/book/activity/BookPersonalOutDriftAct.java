/*
 * Same paged drift list as the wanted-drift screen, but the loader is passed 1 and its replies go
 * to an OutDriftHandler. The activity also acts as the adapter's OnDriftItemOperateListener: an
 * operation on a row opens BookRemarkActivity with the row's bp_id under request code 599. That
 * screen's result updates the matching row's status in place and refreshes the list. Row clicks go
 * to OutDriftItemClickListener.
 */
package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import unnamed.BookDriftItem;
import unnamed.BookListLoader;
import unnamed.OutDriftAdapter;
import unnamed.OutDriftHandler;
import unnamed.OutDriftItemClickListener;
import unnamed.UserSession;

public class BookPersonalOutDriftAct extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener, OutDriftAdapter.OnDriftItemOperateListener {

	public ListView listView;
	public View footerView;
	public OutDriftAdapter adapter;

	private Thread loadThread;
	private int page = 0;
	private int lastVisibleEnd = 0;
	private int totalCount = 0;
	private ArrayList<BookDriftItem> dataList = new ArrayList<BookDriftItem>();
	ImageButton backButton;
	RelativeLayout emptyLayout;
	private boolean loading = false;

	private Handler handler = new OutDriftHandler(this);

	/**
	 * Static accessors let OutDriftHandler, given this instance, read and update the paging state
	 * and the list.
	 */
	public static int getPage(BookPersonalOutDriftAct instance) {
		return instance.page;
	}

	public static void setPage(BookPersonalOutDriftAct instance, int page) {
		instance.page = page;
	}

	public static void setTotalCount(BookPersonalOutDriftAct instance, int totalCount) {
		instance.totalCount = totalCount;
	}

	public static ArrayList getDataList(BookPersonalOutDriftAct instance) {
		return instance.dataList;
	}

	public static void setLoading(BookPersonalOutDriftAct instance, boolean b) {
		instance.loading = b;
	}

	public static boolean isLoading(BookPersonalOutDriftAct instance) {
		return instance.loading;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_personal_outdrift);
		initViews();
		initListeners();
	}

	private void initViews() {
		this.footerView = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		this.listView = (ListView) findViewById(R.id.book_personal_outdrift_listview);
		this.backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
	}

	private void initListeners() {
		// The footer is attached before setAdapter so the ListView wraps the adapter and footers
		// can be added later. It is then removed until a further page loads.
		listView.addFooterView(footerView);
		adapter = new OutDriftAdapter(this, dataList);
		listView.setAdapter(adapter);
		listView.removeFooterView(footerView);
		listView.setOnScrollListener(this);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(new OutDriftItemClickListener(this));
		loadData();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	private void loadData() {
		// Starts a loader only when no earlier one is running, so repeated scroll stops cannot
		// start overlapping requests for the same page.
		if (loadThread == null || !loadThread.isAlive()) {
			loadThread = new Thread(new BookListLoader(this, handler, String.valueOf(page), UserSession.getInstance().getUserId(), 1));
			loadThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped and the visible range ends at the adapter's
		// count; once dataList holds totalCount items or more, only the end-of-list toast appears.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleEnd == adapter.getCount()) {
			if (dataList.size() < totalCount) {
				listView.addFooterView(footerView);
				loading = true;
				loadData();
			} else {
				Toast.makeText(this, "恭喜你看完了出漂数据！", 1000).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleEnd = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 599 is the request code onItemOperate uses, so only remark-screen results are handled
		// here; other request codes and non-OK results are ignored.
		if(requestCode == 599) {
			if(resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String bpId = (String)bundle.getString("bp_id");
				// operate_status arrives as a string and must parse as a decimal int, otherwise
				// parseInt throws.
				int value = Integer.parseInt((String)bundle.getString("operate_status"));
				boolean isExist = false;
				// The row is found by bp_id, and only the first match is changed. When both the
				// sender and receiver states are 0 and the new status is 4, the row is also marked
				// finished with 1.
				for(int i = 0; i < this.dataList.size(); i++) {
					if(dataList.get(i).getBpId().equals(bpId)) {
						this.dataList.get(i).setOperateStatus(value);
						if(this.dataList.get(i).getSenderState() == 0 && this.dataList.get(i).getReceiverState() == 0 && value == 4) {
							this.dataList.get(i).setFinished(1);
						}
						isExist = true;
						break;
					}
				}
				// Failure is reported when no row with the returned bp_id is in the list any more.
				if(isExist == true){
					adapter.notifyDataSetChanged();
					Toast.makeText(BookPersonalOutDriftAct.this, "操作成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BookPersonalOutDriftAct.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onItemOperate(String bpId, String operateTemp) {
		Intent remarkIntent = new Intent(BookPersonalOutDriftAct.this, BookRemarkActivity.class);
		remarkIntent.putExtra("bp_id", bpId);
		// bt_id is sent empty; onActivityResult reads bp_id and operate_status back from the
		// returned extras.
		remarkIntent.putExtra("bt_id", "");
		remarkIntent.putExtra("operate_temp", "" + operateTemp);
		BookPersonalOutDriftAct.this.startActivityForResult(remarkIntent, 599);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
