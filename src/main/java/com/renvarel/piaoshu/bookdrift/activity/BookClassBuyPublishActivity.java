/*
 * Searches a remote book catalogue for the class-buy publish screen, shows the matches in a paged
 * list with a loading footer, and hands the selected books back to the caller on leaving. A search
 * starts on creation, from the search button, the clear icon or a scanned ISBN, each from page 0;
 * scrolling onto the footer asks for the next page while fewer than totalNum books are shown.
 * getDataThread runs getData on one background thread at a time, getData posts a coded Message to
 * myhandler, and the handler updates list and the adapter on the UI thread. A search asked for
 * while a request runs sets reloadPending, so the older reply is dropped and the request is made
 * again.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookClassBuyPublishAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.custom.CheckBarCode;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.PermissionUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.zxing.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: BookClassBuyPublishActivity 
 * @Description: 教材购买，发布教材搜索界面
 */
public class BookClassBuyPublishActivity extends Activity {
	/**
	 * Rows shown by the adapter; changed only on the UI thread, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<Book> list = new ArrayList<Book>();
	private View footer;
	ListView mListView;
	BookClassBuyPublishAdapter adapter;
	EditText eSearch;
	Button btnSearch;
	ImageView ivDeleteText;
	Button btnScan;
	/**
	 * Zero-based page number sent to the server; reset to 0 for every new search and raised by one
	 * for each scroll-triggered load.
	 */
	int page = 0;
	/**
	 * Total matches from the last successful reply, written on the worker thread; the scroll
	 * listener compares list.size() with it to decide whether another page remains.
	 */
	int totalNum = 0;
	int eachDataCount = 0;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private String isbn = ""; // 扫描的ISBN号
	String keyword = "";// 用户输入搜索关键
	/**
	 * Read once, when the activity object is built.
	 */
	String user_no = HXSDKHelper.getInstance().getHXId();// 用户编号
	/**
	 * Request code for the scanner; it shares the value 8 with CLASS_BUY_ADD, but one is a request
	 * code and the other a result code, so they do not clash.
	 */
	private static final int START_SCAN_ISBN = 8;
	ImageButton backBtn;// 返回
	
	public final int CLASS_BUY_ADD = 8;
	/**
	 * Shared with the adapter and sent back to the caller by deliverExtras.
	 */
	private ArrayList<Book> mSelectBooks = new ArrayList<Book>();; // 选取的商品列表
	private Thread mThread;// 获取搜索结果的线程
	/**
	 * Set when a search is asked for while mThread is still running; read and cleared by
	 * myhandler.
	 */
	private boolean reloadPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_classbuy_publish);
		//锁定屏幕方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		backBtn=(ImageButton)findViewById(R.id.ibtn_title_bar_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setResult inside deliverExtras has to run before finish, or the caller would not
				// receive it.
				deliverExtras();
				finish();
			}
		});

		set_eSearch_TextChanged();
		set_ivDeleteText_OnClick();
		set_mListView_adapter();// 设置mListView适配器和组件
		set_scanBtn_OnClick();
	}

	/**
	 * 设置mListView适配器和组件
	 */
	private void set_mListView_adapter() {
		footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar,null);
		mListView = (ListView) findViewById(R.id.lv_book_publish_list);
		// Passing false makes the footer unselectable, so taps on it never reach the item
		// listener.
		mListView.addFooterView(footer, null, false);
		adapter = new BookClassBuyPublishAdapter(this, list,mSelectBooks);
		mListView.setAdapter(adapter);
		// 设置每个Item的点击事件
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// With no header and an unclickable footer, position is a direct index into list.
				Book book = list.get(position);
				String isbn = book.getBookIsbn();
				int book_type = book.getBookType();
				String bp_id = book.getBookID();
				book.getIsExsitGoods();
				
				Intent i=new Intent (BookClassBuyPublishActivity.this,BookMoreDetailAct.class);
				i.putExtra("book", book);
				i.putExtra("book_isbn", isbn);
				i.putExtra("bp_id", bp_id);
				i.putExtra("book_type", book_type);
				startActivity(i);
			}
		});
		// 滑动监听
		mListView.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {
						// 滚到底部了
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount() + 1) {
							if (list.size() < totalNum) {// 在总数限制范围内
								// The next page is not requested while a request is still running.
								if (mThread != null && mThread.isAlive())
									return;
								footer.setVisibility(View.VISIBLE);
								// page is raised before the thread starts because the worker reads
								// the field when it runs.
								page++;
								getDataThread();
							}
							// 搜完了,toast提示
							else{
								Toast.makeText(BookClassBuyPublishActivity.this, "恭喜你看完了搜索数据！", Toast.LENGTH_SHORT).show();
							}
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
						// One past the last visible position, footer included; with 10 books plus
						// the footer, first 5 and 6 visible gives 11, which equals
						// adapter.getCount() + 1 and triggers the load check.
						visibleLastIndex = firstVisibleItem + visibleItemCount;
					}
				});
		// The first load uses whatever text the search box holds, at page 0.
		getDataThread();
	}
	/**
	 * 返回数据到上一个Activity
	 */
	private void deliverExtras(){
		// When nothing is selected no result is set, so the caller gets the default result.
		if(mSelectBooks.size()>0){
			Intent resultIntent = new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("select_books",mSelectBooks);
			resultIntent.putExtras(bundle);
			BookClassBuyPublishActivity.this.setResult(CLASS_BUY_ADD, resultIntent);
		}
	}
	
	/**
	 * 返回按键监听
	 */
	public void onBackPressed() {
		// Runs before super, because super.onBackPressed finishes the activity and a later
		// setResult would be lost.
		deliverExtras();
		super.onBackPressed();
	}

	/**
	 * 搜索框数据改变后处理，这时可以调出搜索结果
	 */
	private void set_eSearch_TextChanged() {
		eSearch = (EditText) findViewById(R.id.et_book_publish_input);
		btnSearch = (Button) findViewById(R.id.btn_book_publish_search);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// A one-character query such as "a" does not search; "" searches with an empty
					// keyword and "ab" searches normally.
					if (eSearch.getText().toString().length() > 1|| eSearch.getText().toString().length() == 0) {
						ivDeleteText.setVisibility(View.VISIBLE);
						page = 0;
						footer.setVisibility(View.VISIBLE);
						if (!list.isEmpty()) {
							list.clear();
							adapter.notifyDataSetChanged(); // 数据集变化后,通知adapter
						}
						getDataThread();
					}else{
						ivDeleteText.setVisibility(View.GONE);
					}
				}
			});//end btnSearch.setOnClickListener(new OnClickListener() {
		// 搜索框焦点改变事件
		eSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						// Only one of the scan and search buttons is visible: search while the box
						// has focus, scan otherwise.
						if (hasFocus) {
							if (btnScan != null) {
								btnScan.setVisibility(View.INVISIBLE);
								btnSearch.setVisibility(View.VISIBLE);
							}
						} else {
							if (btnScan != null) {
								btnScan.setVisibility(View.VISIBLE);
								btnSearch.setVisibility(View.INVISIBLE);
							}
						}
					}
				});// end eSearch.setOnFocusChangeListener
	}

	/**
	 * 启动获取搜索结果的线程
	 */
	private void getDataThread() {
		// keyword is taken from the box here on the UI thread; the worker reads the keyword and
		// page fields when it starts.
		keyword = eSearch.getText().toString();
		// Only one request runs at a time; a call made while the previous thread is alive starts
		// when that thread's reply arrives.
		if (mThread == null|| !mThread.isAlive()) {
			mThread = new Thread() {
				public void run() {
					getData(user_no, keyword, "" + page);
				};
			};
			mThread.start();
		} else {
			// The current thread's reply will see this flag and start the newer search.
			reloadPending = true;
		}
	}//end private void getDataThread() {
	/**
	 * 在主线程中处理搜索结果
	 */
	private Handler myhandler = new Handler() {
				// The handler is created while the activity is built on the main thread, so
				// handleMessage runs there and may touch views and list.
				public void handleMessage(android.os.Message msg) {
					if (reloadPending) {
						// This reply belongs to an earlier search; it is dropped and the newer one starts.
						reloadPending = false;
						// The worker may still be alive just after sendMessage; without clearing
						// mThread, getDataThread would only set the flag again and the search
						// would never start.
						mThread = null;
						getDataThread();
						return;
					}
					// The footer spinner is hidden on every reply that is shown, whatever the outcome.
					if (footer != null)
						footer.setVisibility(View.GONE);
					// Codes come from getData: GET_CONTENT_SUCCESS carries a List<Book> in obj,
					// GET_CONTENT_FAILED is failure, JSON_EXCEPTION a JSON error, GET_CONTENT_EMPTY
					// is empty.
					switch (msg.what) {
					case AssociationConstant.GET_CONTENT_EMPTY:
						Toast.makeText(BookClassBuyPublishActivity.this, "数据为空",Toast.LENGTH_SHORT).show();
						break;
					case AssociationConstant.GET_CONTENT_FAILED:
						Toast.makeText(BookClassBuyPublishActivity.this, "获取失败",Toast.LENGTH_SHORT).show();
						break;
					case AssociationConstant.JSON_EXCEPTION:
						Toast.makeText(BookClassBuyPublishActivity.this, "程序异常",Toast.LENGTH_SHORT).show();
						break;
					case AssociationConstant.GET_CONTENT_SUCCESS: {
						List<Book> list1 = (List<Book>) msg.obj;
						// arg1 is 1 only for page 0, so a new search replaces the rows while later
						// pages are appended.
						if (msg.arg1 == 1) {
							list.clear();
						}
						list.addAll(list1);
						adapter.notifyDataSetChanged(); // 数据集变化后,通知adapter
					}
						break;

					}
				};
			};
	// 请求服务器获取搜索结果，并通过handler通知界面
	private void getData(String user_no, String keyword, String page) {
		// 搜索内容
		String result = new HttpUtil().requestByPostEncode(new String[] { "user_no", "book_info", "page" },
				new String[] { user_no, keyword, page },
				"http://books.example/app/index.php/classbuy_c/classbuy_publishSearch");
		// The message is obtained from myhandler, so sendMessage delivers it to handleMessage on
		// the UI thread.
		Message msg = myhandler.obtainMessage();
		try {
			// 返回结果缺少所需字段时视为获取失败
			if (result.indexOf("status") == -1 || result.indexOf("list") == -1) {
				msg.what = AssociationConstant.GET_CONTENT_FAILED;
			} else {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				if ("RIGHT".equals(status)) {
					// A missing or non-integer totalNum throws and is reported as JSON_EXCEPTION.
					totalNum = jsonObject.getInt("totalNum");
					// the first page replaces the list on the UI thread (handler), where the adapter reads it
					msg.arg1 = "0".equals(page) ? 1 : 0;

					List<Book> listTemp = new ArrayList<Book>();
					Book article;
					JSONObject jObject;
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					// A RIGHT status with totalNum 0 is reported as empty, and the handler then
					// leaves the current rows untouched.
					if (jsonArray != null && totalNum > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each element must be an object with every field read below; one bad
							// element fails the whole page.
							jObject = (JSONObject) jsonArray.opt(i);
							article = new Book();

							article.setBookID(jObject.getString("book_id"));
							article.setBookName(jObject.getString("book_name"));
							article.setBookAuthor(jObject.getString("book_author"));
							article.setBookIsbn(jObject.getString("book_isbn"));
							article.setBookPublisher(jObject.getString("book_publisher"));
							article.setBookPubdate(jObject.getString("book_pubdate"));
							article.setIsExsitImage(jObject.getInt("is_exsit_image"));
							article.setBookImageURL(jObject.getString("book_image_url"));
							article.setBookType(jObject.getInt("book_type"));
							// Prices arrive as JSON numbers and are narrowed from double to float.
							float book_original_price = (float) jObject.getDouble("book_original_price");
							float book_current_price = (float) jObject.getDouble("book_current_price");
							float book_group_price=(float)jObject.getDouble("book_group_price");
							article.setBookOriginalPrice(book_original_price);
							article.setBookCurrentPrice(book_current_price);
							article.setBook_group_price(book_group_price);
							
							listTemp.add(article);
						}
						msg.what = AssociationConstant.GET_CONTENT_SUCCESS;
						msg.obj = listTemp;
					} else {
						msg.what = AssociationConstant.GET_CONTENT_EMPTY;
					}
				} else {
					msg.what = AssociationConstant.GET_CONTENT_FAILED;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// The whole page is discarded; the handler only shows a toast and hides the footer.
			msg.what = AssociationConstant.JSON_EXCEPTION;
		}

		// Sent once per request whatever the outcome, so the footer spinner is always hidden
		// afterwards.
		myhandler.sendMessage(msg);
	}

	/**
	 * 搜索框内容清空按钮触发事件
	 */
	private void set_ivDeleteText_OnClick() {
		ivDeleteText = (ImageView) findViewById(R.id.iv_book_publish_delete);
		ivDeleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text starts a new search with an empty keyword from page 0.
				eSearch.setText("");
				// The text is emptied first so getDataThread reads an empty keyword.
				page=0;
				footer.setVisibility(View.VISIBLE);
				list.clear();
				adapter.notifyDataSetChanged();
				getDataThread();
			}
		});
	}
	
	/**
	 * 扫描按钮监听，调用启动扫描条形码方法
	 */
	private void set_scanBtn_OnClick() {
		btnScan = (Button) findViewById(R.id.btn_book_publish_scan);
		btnScan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
						// The listener is registered before the request so the grant or denial
						// below has a callback to reach.
						PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
							@Override
							public void onPermissionAllowed() {
								Intent openCameraIntent = new Intent(BookClassBuyPublishActivity.this, CaptureActivity.class);
								startActivityForResult(openCameraIntent, START_SCAN_ISBN);
							}

							@Override
							public void onPermissionDenied() {
								ToastUtil.showLong(BookClassBuyPublishActivity.this, "获取相机权限失败，请前往设置打开权限");
							}
						});
						PermissionUtil.getInstance().requestPermission(BookClassBuyPublishActivity.this, Manifest.permission.CAMERA, 1);
					}
				});
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every permission result, whatever its request code, is decided by the first grant entry;
		// an empty result counts as denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			PermissionUtil.getInstance().afterPermissionAllowed();
		} else {
			PermissionUtil.getInstance().afterPermissionDenied();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 处理扫描条形码返回的结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled scans leave the screen unchanged.
		if (requestCode == START_SCAN_ISBN && resultCode == RESULT_OK) {
			isbn = data.getExtras().getString("result");
			/*******************
			 * 对返回的条形码时行判断
			 **********************************************************/
			CheckBarCode chebar = new CheckBarCode();
			// An empty or null code and one failing checkISBN get the same toast.
			if (isbn != null && isbn.length() > 0) {
				if (chebar.checkISBN(isbn)) {
					// The ISBN is put in the box first because getDataThread takes its keyword
					// from there.
					eSearch.setText(isbn);
					// The current results are cleared and page 0 is searched with the ISBN.
					page = 0;
					list.clear();
					adapter.notifyDataSetChanged();
					getDataThread();	
				} else {
					Toast.makeText(BookClassBuyPublishActivity.this, "扫描出错，请重新扫描或手工输入", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BookClassBuyPublishActivity.this, "扫描出错，请重新扫描或手工输入", Toast.LENGTH_SHORT).show();
			}
		}
	}// end public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	
	// 重载下面的两个方法, 确定统计的时长是Activity可见的时间
		public void onResume() {
			super.onResume();
			// The same page name is used in onPause, so each start is matched by an end.
			MobclickAgent.onPageStart("SplashScreen"); // 统计页面
			// 统计时长
			MobclickAgent.onResume(this);
		}
		
		public void onPause() {
			super.onPause();
			// Ends the page started in onResume, so the counted time is the time the activity is
			// visible.
			MobclickAgent.onPageEnd("SplashScreen");
			MobclickAgent.onPause(this);
		}
}
