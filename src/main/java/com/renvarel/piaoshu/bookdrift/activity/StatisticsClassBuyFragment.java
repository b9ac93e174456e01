/*
 * Base fragment for group-buy order statistics. onCreateView reads the type argument, adds a total
 * header to the list, binds the subclass's adapter, shows a loading dialog and calls loadData.
 * Subclass threads post results to handler, which appends books to articleList and updates the
 * header total, or shows the empty text on failure. Tapping a row opens
 * ClassBuyOrderDetailActivity with that book and the type.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.ArrayList;

/**
 * @description 组购统计类型展示Fragment
 */
public abstract class StatisticsClassBuyFragment extends Fragment implements AbsListView.OnScrollListener {
	/**
	 * Subclasses must assign adapter in onCreate and implement loadData. Results arrive through
	 * handler with what codes 1, 2, 3 or JSON_EXCEPTION.
	 */
	private ListView mListView;// 数据列表
	protected View mFooter;// 页脚View
	/**
	 * Written by onScroll and read by onScrollStateChanged to detect the end of the list.
	 */
	private int visibleLastIndex = 0;// 当前可视范围内最后一条记录的索引值
	protected ArrayList<Book> articleList = new ArrayList<Book>();
	protected BaseAdapter adapter;
	protected Dialog mdl;

	// 统计类型
	private int statistics_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 创建fragment视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_drift, container, false);
		// 加载页脚View
		mFooter = inflater.inflate(R.layout.footer_with_progressbar, null);
		getExtraData();
		initView(view);
		return view;
	}

	// 获取传递数据
	private void getExtraData() {
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Without arguments statistics_type stays 0, which takes the book-total branch in the
			// handler.
			statistics_type = bundle.getInt("type");
		}
	}

	protected TextView tv_null_personal_outdrift;// 无数据提示文本
	private View header;
	private TextView tv_total_num;

	// 初始化控件
	private void initView(View v) {
		mListView = (ListView) v.findViewById(R.id.book_drift_listview);
		tv_null_personal_outdrift = (TextView) v.findViewById(R.id.tv_null_personal_outdrift);
		header = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_text, null, false);
		tv_total_num = (TextView) header.findViewById(R.id.tv_total_num);

		mListView.addHeaderView(header);
		// adapter is set by the subclass's onCreate; a null here would leave the list with no
		// data.
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);

		// 加载数据
		mdl = CommonDialog.LoadingDialogWithLogo(getActivity());
		// mdl is assigned before loadData, so the handler can find and dismiss it.
		mdl.show();
		loadData();

		// 设置监听器
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header row, so rows map one back. For example, position 3
				// opens articleList.get(2).
				if (0 == position) {
					return;
				} else {
					Book book = articleList.get(position - 1);
					Intent intent = new Intent(getActivity(), ClassBuyOrderDetailActivity.class);
					intent.putExtra("book_info", book);
					intent.putExtra("detail_type", statistics_type);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 抽象方法，加载数据操作
	 */
	protected abstract void loadData();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header. If the first visible position is 7 and 5 rows are visible,
		// the bottom is reached when the count is 12.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == view.getCount()) {
			ToastUtil.showShort(getActivity(), "恭喜你看完了数据");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	private boolean isShowToast = true;

	private int total_num;

	/**
	 * 接收和处理Handler消息
	 */
	protected Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mdl != null && mdl.isShowing()) {
				mdl.dismiss();
			}
			// The dialog is closed first; after that, a detached fragment has no context for views
			// or toasts.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1: {
				tv_null_personal_outdrift.setVisibility(View.GONE);
				ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
				articleList.addAll(tempArticleList);
				// Type 1 counts rows. For example, 4 entries show 下单人数:4人.
				if (statistics_type == 1) {
					tv_total_num.setText("下单人数:" + articleList.size() + "人");
				} else {
					// Other types sum the order counts. For example, books with 2 and 3 orders
					// show 书本总数:5本.
					for (int i = 0; i < articleList.size(); i++) {
						total_num += articleList.get(i).getOrderNum();
					}
					tv_total_num.setText("书本总数:" + total_num + "本");
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case 2: {
				// Codes 2 and 3 drop the total header and show the empty-data text instead.
				mListView.removeHeaderView(header);
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
				tv_null_personal_outdrift.setVisibility(View.VISIBLE);
				break;
			}
			case 3: {
				mListView.removeHeaderView(header);
				Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT).show();
				tv_null_personal_outdrift.setVisibility(View.VISIBLE);
				break;
			}
			// A parse failure keeps the header and shows the empty-data text.
			case AssociationConstant.JSON_EXCEPTION: {
				Toast.makeText(getActivity(), "程序异常", Toast.LENGTH_SHORT).show();
				tv_null_personal_outdrift.setVisibility(View.VISIBLE);
				break;
			}
			}
		}
	};
}
