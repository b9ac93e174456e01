/*
 * Shows the message history of one share group, named by the group_id and title passed in the
 * Intent. GetHistoryChatAsyncTask posts the group_id, the user number, a page number and the
 * server's cursor. It then appends parsed text, image and audio rows to the adapter's list on the
 * main thread. The cursor from each reply goes out with the next page, and once it is empty any
 * further footer load stops with a toast. Pull-to-refresh fetches nothing, and pausing stops any
 * voice playback from VoicePlayClickListenerV2.
 */
package com.renvarel.piaoshu.expertshare.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.renvarel.piaoshu.expertshare.adapter.ExpertChatHistoryAdapter;
import com.renvarel.piaoshu.expertshare.adapter.VoicePlayClickListenerV2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertShareChatHistroyAcivity extends BaseActivity {
	private String group_id;
	private ListView listView;
	private ArrayList<HashMap<String, String>> list;
	private ExpertChatHistoryAdapter adapter;
	public String playMsgId;
	private SwipeRefreshLayoutWithFooter layout;
	/**
	 * Loading dialog shown only for the first request; every reply path dismisses it if it is
	 * still showing.
	 */
	private Dialog mdl;
	private int page;
	/**
	 * Server paging token; empty before the first reply and replaced by each RIGHT reply.
	 */
	private String cursor = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_expertshare_chat_history);
		setTitle(getIntent().getStringExtra("title"));
		group_id = getIntent().getStringExtra("group_id");
		initList();
		initLayout();
		mdl = CommonDialog.LoadingDialogWithLogo(this);  
		mdl.show();
		getChatHistory("" + page,cursor);
	}

	private void initList() {
		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.layout);
		list = new ArrayList<HashMap<String, String>>();
		listView = (ListView) findViewById(R.id.chat_history_list);
		adapter = new ExpertChatHistoryAdapter(this, list);
		listView.addFooterView(layout.getFooter());
		listView.setAdapter(adapter);
		listView.removeFooterView(layout.getFooter());
	}
	
	private void initLayout() {
		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.layout);
		layout.setColorSchemeResources(R.color.blue, R.color.green);
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh only hides its spinner; new history arrives only through footer
				// loads.
				layout.setRefreshing(false);
			}
		});
		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
			@Override
			public void onLoad() {
				// page is advanced before the call and stays advanced even when getChatHistory
				// declines to send a request.
				page ++;
				getChatHistory("" + page,cursor);
			}
		});
	}
	
	private void getChatHistory(String page_num,String cur){
		// An empty cursor on a non-zero page means the last reply gave no further token, so the
		// footer is reset and no request is made; page 0 always goes out because the cursor starts
		// empty.
		if(("".equals(cursor) && page != 0)){
			if(layout != null && layout.isLoading)
				layout.setLoading(false);
			ToastUtil.showShort(this, "暂时没有更多数据");
			return;
		}
		// Arguments are ordered group_id, page number, cursor, matching how doInBackground reads
		// params.
		new GetHistoryChatAsyncTask().execute(new String[]{group_id,page_num,cur});
	}
	
	class GetHistoryChatAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String [] paramName = {"group_id","user_no","page_num","cursor"};
			// The user number sits between params[0] and params[1] to line up with the four
			// parameter names.
			String [] paramValue = {params[0],PiaoshuApplication.getInstance().getUserInfo().getUserNo(),params[1],params[2]};
			return new HttpUtil().requestByPostEncode(paramName,paramValue,
					"http://campus.example/app1/index.php/campus_share_c/campus_share_history");
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A reply without the text status is shown raw in a toast after both spinners are
			// closed.
			if(result.contains("status")){
				try {
					JSONObject resultJson = new JSONObject(result);
					String status = resultJson.getString("status");
					if ("RIGHT".equals(status)) 
					{
						// The cursor is saved before the list is parsed, so a later load uses it
						// even if list parsing then throws.
						cursor = resultJson.getString("cursor");
						JSONArray listJson = resultJson.getJSONArray("list");
						ArrayList<HashMap<String, String>> listTemp = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < listJson.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject item = listJson.getJSONObject(i);
							String type = item.getString("type");
							map.put("groupSenderName", item.getString("groupSenderName"));
							map.put("timestamp", item.getString("timestamp"));
							map.put("type", type);
							// Fields depend on type: txt keeps msg, img keeps url, width and
							// height, and audio keeps length, url and messageId plus an empty
							// pathName and isLoaded false. Any other type keeps only sender,
							// timestamp and type.
							switch (type) {
							case "txt":
								map.put("msg", item.getString("msg"));
								break;
							case "img":
								map.put("url", item.getString("url"));
								map.put("width", item.getString("width"));
								map.put("height", item.getString("height"));
								break;
							case "audio":
								map.put("length", item.getString("length"));
								map.put("url",item.getString("url"));
								map.put("messageId",item.getString("messageId"));
								map.put("pathName", "");//语音本地路径
								map.put("isLoaded", "false");
								break;
							}
							listTemp.add(map);
						}
						// Rows are only ever appended; this screen never clears the list.
						list.addAll(listTemp);
						adapter.notifyDataSetChanged();
					}
					else if ("NOTALLOW".equals(status)) 
					{
						// NOTALLOW passes the activity to the application's verification check;
						// ERROR does nothing beyond closing the spinners below.
						PiaoshuApplication.getInstance().chkVerifi(ExpertShareChatHistroyAcivity.this);
					}
					else if ("ERROR".equals(status))
					{
						
					}
					// Runs for every parsed status, so the footer and the dialog close whether or
					// not rows were added.
					if(layout.isLoading)
						layout.setLoading(false);
					if(mdl.isShowing())
						mdl.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					if(layout.isLoading)
						layout.setLoading(false);
					if(mdl.isShowing())
						mdl.dismiss();
					// Malformed JSON leaves the list and cursor as they were, apart from a cursor
					// already saved above.
					ToastUtil.showShort(ExpertShareChatHistroyAcivity.this, "数据加载失败");
				}
			}else{
				if(layout.isLoading)
					layout.setLoading(false);
				if(mdl.isShowing())
					mdl.dismiss();
				ToastUtil.showShort(ExpertShareChatHistroyAcivity.this, result);
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Uses the static flag and listener shared through VoicePlayClickListenerV2 to stop audio
		// before the screen leaves the foreground.
		if (VoicePlayClickListenerV2.isPlaying && VoicePlayClickListenerV2.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListenerV2.currentPlayListener.stopPlayVoice();
		}
		MobclickAgent.onPageEnd( "SplashScreen" ); 
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart( "SplashScreen" ); 
		MobclickAgent.onResume(this);
	}
}
