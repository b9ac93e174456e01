/*
 * Hosts four tab fragments in one container plus a publish button that opens a popup menu. Tabs
 * switch by hiding the current fragment and showing the chosen one; a fragment is added the first
 * time it is shown. Fragments are looked up by tag, so after the activity is recreated the
 * existing instances are reused and the visible one decides the selected tab. While the screen is
 * between onResume and onStop, an SDK message listener updates the unread badge and the
 * conversation list. On a fresh start only, the home dialog settings are fetched on a background
 * thread and handed to the main thread through mHandler.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookadd.MoreWindow;
import com.renvarel.piaoshu.bookdrift.viewpagerfragment.SimpleDoubleClickListener;
import com.renvarel.piaoshu.chatmain.Constant;
import com.renvarel.piaoshu.chatmain.dialog.HomeDialog;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.SharedPreferencesUtils;
import com.renvarel.piaoshu.live.activity.LiveConversationListFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面：首页、发现、消息、我的四个tab，中间按钮打开发布菜单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab indexes; they index tabs, fragments and TAGS alike, so all three arrays must keep the
	 * same order.
	 */
	private static final int TAB_HOME = 0;
	private static final int TAB_DISCOVER = 1;
	private static final int TAB_MESSAGE = 2;
	private static final int TAB_PROFILE = 3;
	private static final String[] TAGS = { "HomeBookFragment", "HomeDiscoverFragment",
			"LiveConversationListFragment", "ProfileFragment" };

	/**
	 * What code for the Handler message that carries the home dialog response.
	 */
	private static final int HOME_DIALOG = 1;

	/**
	 * 当前用户"新朋友"会话的记录（timestamp、count）
	 */
	public static SharedPreferencesUtils preferencesUtils;

	// 账号在别处登录
	public boolean isConflict = false;
	// 账号被移除
	private boolean isCurrentAccountRemoved = false;

	private Fragment[] fragments;
	private LiveConversationListFragment conversationListFragment;
	private TextView[] tabs;
	private TextView unreadLabel;
	/**
	 * -1 means no tab has been shown yet, which makes the first switchTab skip hiding a previous
	 * fragment.
	 */
	private int currentTabIndex = -1;

	private MoreWindow mMoreWindow;
	private SimpleDoubleClickListener doubleClickListener = new SimpleDoubleClickListener();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The response can arrive after the user has left, so the dialog is skipped once the
			// activity is finishing.
			if (msg.what == HOME_DIALOG && !isFinishing()) {
				showHomeDialog((String) msg.obj);
			}
		}
	};

	private EMMessageListener messageListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			// SDK callbacks can come on a non-UI thread, so the view update is moved onto the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUIWithMessage();
				}
			});
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
		}

		@Override
		public void onMessageRead(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDelivered(List<EMMessage> messages) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			isConflict = savedInstanceState.getBoolean("isConflict", false);
			isCurrentAccountRemoved = savedInstanceState.getBoolean(Constant.ACCOUNT_REMOVED, false);
		}
		setContentView(R.layout.activity_main);
		preferencesUtils = new SharedPreferencesUtils(this,
				"item_new_friends" + HXSDKHelper.getInstance().getHXId());

		initFragments();
		initView();

		// On a fresh start the home tab is shown and the update check and dialog request run.
		// After recreation none of these run again; the restored fragments keep their visibility
		// instead.
		if (savedInstanceState == null) {
			switchTab(TAB_HOME);
			getUpdate(true);
			loadHomeDialog();
		} else {
			// Marks the tab whose fragment is added and visible. If more than one matched, the
			// last one would win currentTabIndex.
			for (int i = 0; i < fragments.length; i++) {
				if (fragments[i].isAdded() && !fragments[i].isHidden()) {
					currentTabIndex = i;
					setTabSelected(i, true);
				}
			}
		}
	}

	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();
		// Reusing the tagged instance after recreation keeps the fragment that is already attached
		// instead of adding a second copy.
		HomeBookFragment homeBookFragment = (HomeBookFragment) fm.findFragmentByTag(TAGS[TAB_HOME]);
		if (homeBookFragment == null) {
			homeBookFragment = new HomeBookFragment();
		}
		// 双击"首页"时首页列表回到顶部
		homeBookFragment.setCallBack(new HomeBookFragment.CallBack() {
			@Override
			public void setListView(ListView listview) {
				doubleClickListener.setmListView(listview);
			}
		});
		Fragment discover = fm.findFragmentByTag(TAGS[TAB_DISCOVER]);
		conversationListFragment = (LiveConversationListFragment) fm.findFragmentByTag(TAGS[TAB_MESSAGE]);
		if (conversationListFragment == null) {
			conversationListFragment = new LiveConversationListFragment();
		}
		Fragment profile = fm.findFragmentByTag(TAGS[TAB_PROFILE]);
		// Order must match the TAB_ constants and TAGS.
		fragments = new Fragment[] { homeBookFragment,
				discover != null ? discover : new HomeDiscoverFragment(), conversationListFragment,
				profile != null ? profile : new ProfileFragment() };
	}

	private void initView() {
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_discover),
				(TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_profile) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.tab_publish).setOnClickListener(this);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);

		// The detector only watches the home tab's touches: onTouch returns false, so the normal
		// click listener still fires and single taps still switch tabs.
		final GestureDetector gestureDetector = new GestureDetector(this, doubleClickListener);
		tabs[TAB_HOME].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			switchTab(TAB_HOME);
			break;
		case R.id.tab_discover:
			switchTab(TAB_DISCOVER);
			break;
		case R.id.tab_message:
			switchTab(TAB_MESSAGE);
			break;
		case R.id.tab_profile:
			switchTab(TAB_PROFILE);
			break;
		case R.id.tab_publish:
			// 发布菜单
			if (mMoreWindow == null) {
				mMoreWindow = new MoreWindow(this, HXSDKHelper.getInstance().getHXId());
				mMoreWindow.init();
			}
			mMoreWindow.showMoreWindow(v, 100);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换tab，fragment第一次显示时才添加
	 */
	private void switchTab(int index) {
		// Tapping the current tab does nothing here; a double tap on Home is handled by the
		// gesture detector instead.
		if (index == currentTabIndex) {
			return;
		}
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (currentTabIndex >= 0) {
			trx.hide(fragments[currentTabIndex]);
			setTabSelected(currentTabIndex, false);
		}
		if (!fragments[index].isAdded()) {
			// Adding under TAGS[index] is what lets initFragments find this instance again after
			// recreation.
			trx.add(R.id.fragment_container, fragments[index], TAGS[index]);
		}
		trx.show(fragments[index]).commit();
		setTabSelected(index, true);
		currentTabIndex = index;

		if (index == TAB_MESSAGE) {
			// The commit is asynchronous. Running pending transactions now makes sure the message
			// fragment's view exists before its close button is hidden and its list refreshed.
			getSupportFragmentManager().executePendingTransactions();
			hideConversationClose();
			conversationListFragment.refresh();
		}
	}

	private void setTabSelected(int index, boolean selected) {
		tabs[index].setSelected(selected);
		// Selection state and text colour are set together, so both must be passed the same flag.
		tabs[index].setTextColor(selected ? 0xFF2196F3 : 0xFF666666);
	}

	/**
	 * 作为消息tab时会话列表不能关闭
	 */
	private void hideConversationClose() {
		// The view is null until the fragment has been created, which is why onStart also calls
		// this method.
		View view = conversationListFragment.getView();
		if (view != null) {
			view.findViewById(R.id.close_fragment).setVisibility(View.GONE);
		}
	}

	/**
	 * 新消息：刷新未读数和会话列表
	 */
	private void refreshUIWithMessage() {
		updateUnreadLabel();
		// The conversation list is refreshed only while it is the visible tab; switchTab refreshes
		// it when the user opens it later.
		if (currentTabIndex == TAB_MESSAGE) {
			conversationListFragment.refresh();
		}
	}

	private void updateUnreadLabel() {
		// Example: 150 unread shows 99+, 7 shows 7, and 0 hides the label. INVISIBLE keeps its
		// space in the layout.
		int count = EMClient.getInstance().chatManager().getUnreadMsgsCount();
		if (count > 0) {
			unreadLabel.setText(count > 99 ? "99+" : String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取首页弹窗信息
	 */
	private void loadHomeDialog() {
		// The preferences object is created on the UI thread; the thread then reads the request
		// values from it and posts the network call's result.
		final UserInfoSharedPreferences sp = new UserInfoSharedPreferences(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new HttpUtil().requestByPostEncode(
						new String[] { "user_no", "school_sn", "school_district" },
						new String[] { HXSDKHelper.getInstance().getHXId(),
								sp.getUserInfoFromLocalPreference("jdkaHFDe25", ""),
								sp.getUserInfoFromLocalPreference("mDLoTeiZHz", "") },
						URLConstant.HOME_DIALOG_INFO_URL);
				// Only a response containing the text status is forwarded; showHomeDialog then
				// requires that field to equal RIGHT.
				if (result.contains("status")) {
					mHandler.obtainMessage(HOME_DIALOG, result).sendToTarget();
				}
			}
		}).start();
	}

	private void showHomeDialog(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// Any other status value shows nothing.
			if (!"RIGHT".equals(obj.getString("status"))) {
				return;
			}
			new HomeDialog(this, obj.getInt("content_type"), obj.getString("title"), obj.getString("image_url"),
					obj.getString("content_url"), new HomeDialog.ChangeFragmentListener() {

						@Override
						public void onChange(boolean isClick, int which) {
							// Dismissing without a click does nothing; which values other than 7,
							// 8 and 10 also leave the tab unchanged.
							if (!isClick) {
								return;
							}
							// 7 发现，8 消息，10 我的
							if (which == 7) {
								switchTab(TAB_DISCOVER);
							} else if (which == 8) {
								switchTab(TAB_MESSAGE);
							} else if (which == 10) {
								switchTab(TAB_PROFILE);
							}
						}
					}).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hides the close button of the conversation list when the activity starts, once the
		// fragment view exists.
		hideConversationClose();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	@Override
	protected void onStop() {
		// Removed before super.onStop, the counterpart of the registration in onResume.
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The same keys are read back in onCreate when savedInstanceState is not null.
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean(Constant.ACCOUNT_REMOVED, isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMoreWindow != null) {
			mMoreWindow.destroy();
		}
	}
}
