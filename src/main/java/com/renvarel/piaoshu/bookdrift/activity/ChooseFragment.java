/*
 * Bottom sheet that walks the user through four linked choices in order, shown by setTitle as
 * grade, institute, major and class, with one list on screen at a time at half the screen height.
 * onCreateView reads the starting step, the per-step flags and any known institute from the
 * arguments. loadData then starts a background runnable for that step, and its result comes back
 * as message 203 on the handler, which refills the shared data list and sets the title again. Each
 * item click reports the choice to the listener, moves to the next step and loads its list. After
 * the class step the step wraps to grade and the sheet dismisses.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.thread.GetClassListtRunnable;
import com.renvarel.piaoshu.bookdrift.thread.GetGradeListRunnable;
import com.renvarel.piaoshu.bookdrift.thread.GetInstituteListRunnable;
import com.renvarel.piaoshu.bookdrift.thread.GetMajorListRunnable;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseFragment extends BottomBaseFragment{

    public static final String CHOOSE_TYPE = "choose_type";

    public static final String SELECT_TAG = "select_tag";

    public static final String INSTITUTE = "institute";

    private UserInfoSharedPreferences sp;

    private String school_sn;

    private View view;

    private TextView tv_choose_type;

    private ListView list_view;

    private LinearLayout ll_root;
    /**
     * Step that was current when the last item was clicked; the flag array and the listener use it
     * because mChooseType has already moved on by then.
     */
    private int mLastType;
    /**
     * Receives each choice; when it is null, clicks still advance the steps and load the next
     * list.
     */
    public OnChooseListenner listenner;
    /**
     * Display strings behind the adapter; the adapter holds this same list, so it is cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<String> data = new ArrayList<>();

    /**
     * Current step, 0 to 3, matching the titles in setTitle and the runnables in loadData.
     */
    private int mChooseType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_choose, container, false);

        Bundle bundle = getArguments();
        // getArguments must be non-null; a bundle without CHOOSE_TYPE starts at step 0.
        mChooseType = bundle.getInt(CHOOSE_TYPE);
        // This array is indexed by step on every click, so it needs at least four entries.
        selectTags = bundle.getBooleanArray(SELECT_TAG);
        // Institute name sent with the major request (step 2); it may be null here until an
        // institute is clicked.
        institute = bundle.getString(INSTITUTE);
        sp = new UserInfoSharedPreferences(getActivity());
        // School serial read from the local user preferences; it scopes the institute and major
        // requests.
        school_sn = sp.getUserInfoFromLocalPreference("jdkaHFDe25", "");

        initView(view);


        setTitle(mChooseType);

        loadData(mChooseType);

        return view;
    }

    /**
     * 初始化视图控件
     */
    private void initView(View view) {
        tv_choose_type = (TextView) view.findViewById(R.id.tv_choose_type);
        list_view = (ListView) view.findViewById(R.id.list_view);
        ll_root = (LinearLayout) view.findViewById(R.id.ll_root);

        //设置fragment的高度
        int height = ScreenUtils.getScreenHeight(getActivity()) / 2;

        // Example: on a 1920-pixel-high screen the root becomes 960 pixels tall; the params are
        // changed and then set again so the view lays out with the new height.
        ViewGroup.LayoutParams lp  = ll_root.getLayoutParams();
        lp.height = height;

        ll_root.setLayoutParams(lp);

        adapter = new ArrayAdapter<>(getActivity(), R.layout.text_choose, data);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取通知监听对象设置相应的属性值
                mLastType = mChooseType;
                // Marks the step just answered as chosen.
                selectTags[mLastType] = true;

                // Step 3 is the last: the sheet dismisses and the step wraps to 0, otherwise the
                // next step follows.
                if(mChooseType == 3) {
                    mChooseType = 0;
                    dismiss();
                } else {
                    mChooseType++;
                }


                if(listenner != null) {
                    // Institute and major entries arrive as "name|sn". Example: "Physics|P07" is
                    // reported as onChoose("Physics", 1, "P07"), and for step 1 the name is kept
                    // in institute for the step 2 request.
                    if(mLastType == 1 || mLastType== 2) {
                        // 解析数据然后填充过去
                        String[] s = rawEntries.get(position).split("\\|");
                        listenner.onChoose(s[0], mLastType, s[1]);
                        if(mLastType ==1) {
                            institute = s[0];
                        }
                    } else {
                        // Grade and class entries are shown unchanged, so the display string is
                        // also the reported value, with no extra.
                        listenner.onChoose(data.get(position), mLastType, null);
                    }
                }

                Log.d("ChooseFragment", "institute"+ institute + mLastType);

                // 加载下一组数据
                loadData(mChooseType);
            }
        });
    }

    private void setTitle(int type) {
        switch (type) {
            case 0:
                tv_choose_type.setText("年级");
                break;
            case 1:
                tv_choose_type.setText("学院");
                break;
            case 2:
                tv_choose_type.setText("专业");
                break;
            case 3:
                tv_choose_type.setText("班别");
                break;

        }
    }

    /**
     * 加载数据
     * @param type 加载类型
     */
    private void loadData(int type) {
        Runnable runnable = null;

        switch (type) {
            case 0:
                runnable = new GetGradeListRunnable(handler);
                break;

            case 1:
                runnable = new GetInstituteListRunnable(handler, school_sn);
                break;

            case 2:
                 runnable = new GetMajorListRunnable(school_sn,institute, handler);
                break;

            case 3:
                runnable = new GetClassListtRunnable(handler);
                break;
        }

        // Only one fetch runs at a time: if the previous thread is still alive, no new thread
        // starts and this step's list is not requested.
        if(mChooseThread == null || !mChooseThread.isAlive()) {
            mChooseThread = new Thread(runnable);
            mChooseThread.start();
        }
    }


    /**
     * Per-step chosen flags from the arguments, set to true as each step is answered.
     */
    private boolean[] selectTags;

    private ArrayAdapter<String> adapter;
    private Thread mChooseThread;





    /**
     * Institute name for the major request; comes from the arguments and is replaced on each
     * institute click.
     */
    private String institute;

    /**
     * Raw strings of the latest list, null until the first result arrives.
     */
    private List<String> rawEntries = null;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 203 carries the list for a step in msg.obj; mChooseType is read when it
                // is handled, so it must still be the step this list was requested for.
                case 203:
                    data.clear();
                    // rawEntries lets the click handler recover the sn by position. data holds the
                    // display text at the same indices.
                    rawEntries = (ArrayList<String>) msg.obj;
                    // For these steps each entry is expected to hold a "|", and only the part
                    // before the first one is displayed, e.g. "Physics|P07" shows as "Physics".
                    if(mChooseType ==1 || mChooseType ==2) {
                        for (int i = 0; i < rawEntries.size(); i++) {
                            String s = rawEntries.get(i);
                            data.add(s.substring(0, s.indexOf("|")));
                        }
                    } else {
                        data.addAll(rawEntries);
                    }

                    adapter.notifyDataSetChanged();

                    // The title is set again here so it matches the step whose data is now shown.
                    setTitle(mChooseType);

                    break;

                // Codes 204, 205 and 404 all show the same server-error toast and leave the
                // current list as it was.
                case 204:
                case 205:
                case 404:
                    ToastUtil.showShort(getActivity(), "服务器出错");
                    break;
            }
        }
    };

    /**
     * 注册监听接口
     * @param listenner
     */
    public void setOnChooseListenner(OnChooseListenner listenner) {
        this.listenner = listenner;
    }

    /**
     * 数据监听器
     */
    public interface OnChooseListenner {

        /**
         * 数据选择回调
         * @param name 选择的数值
         * @param type 选择的类型
         * @param extra 如果是学院，则是是学院的sn号
         */
        void onChoose(String name, int type, @Nullable String extra);
    }
}
