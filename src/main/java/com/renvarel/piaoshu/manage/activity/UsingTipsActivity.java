/*
 * Shows a list of usage tips for the signed-in user and opens a detail screen for the tapped one.
 * A background thread posts the user number and hands the raw reply to a handler. The handler
 * parses the reply, rebuilds listMap and fills the adapter with titles in the same order. Because
 * of that order, a row position also indexes listMap.
 */
package com.renvarel.piaoshu.manage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用技巧activity
 */

public class UsingTipsActivity extends Activity implements AdapterView.OnItemClickListener {

    private ListView lv_tips;

    private String getUserGuideUrl = "http://books-app.example/app1/index.php/online_service_c/online_getUserGuide";

    /**
     * One map per tip, with keys ug_id, ug_title and content_url, in the same order as the rows
     * shown.
     */
    private List<Map<String, Object>> listMap;

    private ArrayAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_tips);

        initView();
    }

    private void initView() {
        lv_tips = (ListView) findViewById(R.id.lv_tips);
        lv_tips.setOnItemClickListener(this);
        listMap = new ArrayList<>();
        // The current user's number is read from local preferences and sent as user_no.
        final UserInfo mUserInfo = new UserInfoSharedPreferences(this).getUserEntityFromLocalPreference();
        final String user = mUserInfo.getUserNo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil httpUtil = new HttpUtil();
                String userGuideResult = httpUtil.requestByPostEncode(new String[] {
                                "user_no" },
                        new String[] { user }, getUserGuideUrl);
                // Message.obtain reuses a pooled message; obj carries the raw reply string for the
                // handler to parse.
                Message message = Message.obtain();
                message.obj = userGuideResult;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created while the activity is constructed, so messages are handled on that thread, where
     * touching the ListView is allowed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(json);
                String status = jsonObject.getString("status");
                // The list is read before the status is checked, so a reply without "list" goes to
                // the catch block and shows no toast.
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                // The status is upper-cased first, so "right" or "Right" counts as success too.
                if(!"RIGHT".equals(status.toUpperCase())){
                    Toast.makeText(UsingTipsActivity.this, "网络好像出现异常哦！",Toast.LENGTH_SHORT).show();
                }else{
                    int length = jsonArray.length();
                    Log.e("jsonArray", jsonArray.toString());
                    // Clearing first keeps a later reply from adding duplicate entries.
                    listMap.clear();
                    for (int i = 0; i < length ; i++){
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("ug_id", jsonArray.getJSONObject(i).getString("ug_id"));
                        map.put("ug_title", jsonArray.getJSONObject(i).getString("ug_title"));
                        map.put("content_url", jsonArray.getJSONObject(i).getString("content_url"));
                        listMap.add(map);
                    }
                    // Titles are copied in listMap order so the adapter rows and listMap positions
                    // line up.
                    String[] ug_title = new String[length];
                    for(int i = 0 ;i < length;i++){
                        ug_title[i] = (String) listMap.get(i).get("ug_title");
                    }
                    adapter = new ArrayAdapter<>(UsingTipsActivity.this, R.layout.item_using_tips, R.id.tv_tips_topic, ug_title);
                    lv_tips.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, UsingTipsDetailActivity.class);
        intent.putExtra("topic_title", (String) listMap.get(position).get("ug_title"));
        // The tip's ug_id is passed under the extra key "position".
        intent.putExtra("position", (String) listMap.get(position).get("ug_id"));
        intent.putExtra("url", (String) listMap.get(position).get("content_url"));
        startActivity(intent);
    }

    /**
     * Takes a View so it can act as a click callback; it closes the screen.
     */
    public void back(View view){
        finish();
    }

}
