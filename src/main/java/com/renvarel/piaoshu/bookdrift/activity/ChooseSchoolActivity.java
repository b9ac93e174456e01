/*
 * Screen for picking a school, with a left list of groups (sent to the server as school_province)
 * and a right list of schools, filtered by the search box. Queries run on one GetSchoolThread at a
 * time, and each thread posts a single message to the main-thread handler. The handler swaps both
 * lists in and, if a group was queued while the thread ran, starts that query with the latest
 * keyword. Group clicks and text edits either start a query or queue one through mPendingGroup.
 * Picking a school returns its name, serial and district list with result code SCHOOL_CODE and
 * closes the screen.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.KeySchoolAdapter;
import com.renvarel.piaoshu.bookdrift.adapter.SchoolListAdpater;
import com.renvarel.piaoshu.bookdrift.domain.SchoolInfo;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSchoolActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{

    /**
     * Result code sent with the picked school; the three string constants below are the extra keys
     * of that result.
     */
    public static final int SCHOOL_CODE = 999;
    public static final String SCHOOL_SN = "SCHOOL_SN";
    public static final String CHOOSE_SCHOOL = "SCHOOL";
    public static final String SCHOOL_DISTRICT = "SCHOOL_DISTRICT";

    private ListView list_key;
    private ListView list_school;
    private EditText edit_search;

    private ImageButton ibtn_title_bar_back;

    private LinearLayout activity_choose_school;

    /**
     * Last successful result: index 0 holds the group names, index 1 the SchoolInfo list.
     */
    private ArrayList[] search_list;

    /**
     * Private message codes between GetSchoolThread and the handler: success, no data, and a JSON
     * parse error.
     */
    private final int GET_LIST_SUCCESS = 20;
    private final int GET_LIST_FAIL = 21;
    private final int GET_LIST_EXCEPTION = 22;

    private KeySchoolAdapter keyAdapter;


    private SchoolListAdpater schoolAdapter;

    /**
     * Group names; the key adapter holds this same list, so it is refilled in place.
     */
    private ArrayList<String> key_list = new ArrayList<>();

    /**
     * Schools shown on the right; the school adapter holds this same list, and clicks index into
     * it directly.
     */
    private List<SchoolInfo> school_list = new ArrayList<>();

    /**
     * Account id sent with each query, read in initData before the first thread starts.
     */
    private String user_no;

    /**
     * The current query thread, set to null by the handler once that query's message has been
     * handled.
     */
    private GetSchoolThread mThread;
    /**
     * Position of the last clicked group, or -1 if none; keyword searches send that group's name,
     * or an empty group when it is -1.
     */
    private int lastSelectedItem = -1;
    /**
     * Trimmed search text, read when a query is created, so a queued query uses the text current
     * when it starts.
     */
    private String mKeyWord = "";
    /**
     * Group to query once the running request finishes, or null when nothing is waiting.
     */
    private String mPendingGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_school);
        initView();
        initData();
    }

    private void initData() {
        user_no = HXSDKHelper.getInstance().getHXId();
        if (mThread == null || !mThread.isAlive()) {
            // The first query uses a fixed group label and an empty keyword.
            mThread = new GetSchoolThread(user_no, "常用的", mKeyWord);
            mThread.start();
        }
    }

    private void initView()
    {
        ibtn_title_bar_back = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
        edit_search = (EditText) findViewById(R.id.edit_search);
        list_key = (ListView)findViewById(R.id.list_key);
        list_school = (ListView)findViewById(R.id.list_school);
        activity_choose_school = (LinearLayout)findViewById(R.id.activity_choose_school);
        ibtn_title_bar_back.setOnClickListener(this);
        keyAdapter = new KeySchoolAdapter(this, key_list);
        schoolAdapter = new SchoolListAdpater(school_list, this);
        list_key.setAdapter(keyAdapter);
        list_school.setAdapter(schoolAdapter);
        list_key.setOnItemClickListener(this);
        list_school.setOnItemClickListener(this);
        edit_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text changes while a request is running are queried once that request finishes.
                mKeyWord = s.toString().trim();
                if (mThread == null || !mThread.isAlive()) {
                    if (lastSelectedItem != -1) {
                        mThread = new GetSchoolThread(user_no, key_list.get(lastSelectedItem), mKeyWord);
                        mThread.start();
                    } else {
                        mThread = new GetSchoolThread(user_no, "", mKeyWord);
                        mThread.start();
                    }
                } else {
                    // Only one query is queued: later edits overwrite the group, and the keyword
                    // is read when the query starts. Example: typing "a" then "ab" during a
                    // running query gives one follow-up query for "ab".
                    mPendingGroup = lastSelectedItem != -1 ? key_list.get(lastSelectedItem) : "";
                }

                // Clearing the search highlights the first group again; lastSelectedItem keeps its
                // value.
                if (mKeyWord == null || mKeyWord.equals("")) {
                    keyAdapter.setSelectedPosition(0);
                }
            }
        });
        // Removes the separators between group rows.
        list_key.setDivider(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_title_bar_back:
                finish();
                break;
        }
    }
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case GET_LIST_SUCCESS:
                    // Both lists are cleared and refilled, so each success replaces the previous
                    // groups and schools.
                    search_list = (ArrayList[]) msg.obj;
                    school_list.clear();
                    key_list.clear();
                    key_list.addAll(search_list[0]);
                    school_list.addAll(search_list[1]);
                    keyAdapter.notifyDataSetChanged();
                    schoolAdapter.notifyDataSetChanged();
                    break;
                // On failure or an exception the lists keep their previous contents.
                case GET_LIST_FAIL:
                    ToastUtil.showShort(ChooseSchoolActivity.this, "暂无数据");
                    break;
                case GET_LIST_EXCEPTION:
                    ToastUtil.showShort(ChooseSchoolActivity.this, "系统异常");
                    break;
            }
            // Each request sends exactly one message, so the request is done here.
            mThread = null;
            // The queue is emptied before the thread starts, so an edit during this query queues a
            // new follow-up.
            if (mPendingGroup != null) {
                mThread = new GetSchoolThread(user_no, mPendingGroup, mKeyWord);
                mPendingGroup = null;
                mThread.start();
            }
        }
    };

    private class GetSchoolThread extends Thread {
        private String user_no;
        private String school_province;
        private String keyword;

        public GetSchoolThread(String user_no, String school_province, String keyword) {
            this.user_no = user_no;
            this.school_province = school_province;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            try {
                // Runs on the worker thread, so the network call and the parsing happen off the
                // main thread.
                ArrayList[] searchList = getSearchlList(this.user_no, this.school_province, this.keyword);
                Message msg;
                // 列表未填充（如服务器返回ERROR）时按无数据处理
                if (null != searchList && null != searchList[0] && null != searchList[1]) {
                    msg = handler.obtainMessage();
                    msg.what = GET_LIST_SUCCESS;
                    msg.obj = searchList;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(GET_LIST_FAIL);
                }
            } catch (JSONException el) {
                // Malformed JSON or a missing required field ends here; only JSONException is
                // caught.
                handler.sendEmptyMessage(GET_LIST_EXCEPTION);
            }
        }
    }

    private ArrayList[] getSearchlList(String user_no,
                                       String school_province, String keyword) throws JSONException {
        // Stays null when the response is empty or has no "status" text. Otherwise it becomes a
        // two-slot array whose slots stay null unless status is RIGHT and both list_key and
        // list_value are present.
        ArrayList[] lists = null;
        String resultData = new HttpUtil().requestByPostEncode(new String[] { "user_no", "school_province", "keyword" },
                new String[] { user_no, school_province, keyword },
                "http://server.example/app1/index.php/homepage_c/homepage_getSchool");
        // A plain text check before parsing; a response without "status" is never parsed.
        if ((!"".equals(resultData)) && (resultData.indexOf("status") != -1)) {
            ArrayList<String> key_list = new ArrayList<>();
            List<SchoolInfo> school_list = new ArrayList<>();
            lists = new ArrayList[2];
            JSONObject jsonObject = new JSONObject(resultData);
            if ("RIGHT".equals(jsonObject.getString("status"))) {
                if ((jsonObject.has("list_key")) && (jsonObject.has("list_value"))) {
                    JSONArray list_key = jsonObject.getJSONArray("list_key");
                    JSONArray list_value = jsonObject.getJSONArray("list_value");
                    if (null != list_key) {
                        for (int i = 0; i < list_key.length(); i++) {
                            // Each list_key element is an object whose school_province field
                            // becomes one group name.
                            key_list.add(((JSONObject)list_key.opt(i)).getString("school_province"));
                        }
                    }
                    if (null != list_value) {
                        for (int i = 0; i < list_value.length(); i++) {
                            JSONObject schoolObject = (JSONObject)list_value.opt(i);
                            SchoolInfo school = new SchoolInfo();
                            school.setSchool_name(schoolObject.getString("school_name"));
                            school.setSchool_sn(schoolObject.getString("school_sn"));
                            // Each school must have arr_school_district; without it getJSONArray
                            // throws and the whole query reports an exception.
                            JSONArray districtArray =  schoolObject.getJSONArray("arr_school_district");

                            List<String> districtList = new ArrayList<>();
                            for (int j = 0; j < districtArray.length(); j++) {
                                districtList.add(((JSONObject)districtArray.opt(j)).getString("school_district"));
                            }
                            school.setDistrictList(districtList);
                            school_list.add(school);
                        }
                    }
                    // Both slots are filled together, so run() sees either a full result or none.
                    lists[0] = key_list;
                    lists[1] = ((ArrayList)school_list);
                }
            } else if ("ERROR".equals(jsonObject.getString("status"))) {}
        }

        return lists;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.list_key: // 选择左边的项的时候
                // The highlight moves at once, even when the fetch below waits for a running one
                // to finish.
                keyAdapter.setSelectedPosition(position);
                keyAdapter.notifyDataSetChanged();

                // 加载相应的数据
                if(mThread == null || !mThread.isAlive()) {
                    mThread = new GetSchoolThread(user_no, key_list.get(position), mKeyWord);
                    mThread.start();
                } else {
                    // A click during a running query replaces any queued group; the queued query
                    // uses mKeyWord as it is when it starts.
                    mPendingGroup = key_list.get(position);
                }

                // Recorded at once, so later keyword searches use this group.
                lastSelectedItem = position;

                break;

            case R.id.list_school: // 选择到具体的某个学校，则返回到上一个Activity
                // The position indexes school_list directly because the school adapter shows this
                // same list.
                SchoolInfo schoolInfo = school_list.get(position);

                // 返回学校的相关信息
                String school = schoolInfo.getSchool_name();

                Intent intent = new Intent();

                // 传递数组List集合
                Bundle bundle = new Bundle();
                // Cast to Serializable so the bundle can carry it; the list built while parsing is
                // an ArrayList.
                bundle.putSerializable(SCHOOL_DISTRICT, (Serializable) schoolInfo.getDistrictList());
                intent.putExtras(bundle);

                intent
                    .putExtra(CHOOSE_SCHOOL, school)     // 传递学校名
                    .putExtra(SCHOOL_SN, schoolInfo.getSchool_sn()); // 传递学校sn值

                // Returns SCHOOL_CODE rather than RESULT_OK, so the caller has to match this code.
                setResult(SCHOOL_CODE, intent);
                finish();

                break;
        }
    }
}
