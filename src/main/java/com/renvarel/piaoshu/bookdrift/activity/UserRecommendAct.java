/*
 * Shows two lists of recommendations for one book: other users, and classes. onCreate reads the
 * current user id and the book ISBN and image from the intent, binds each list's adapter to a
 * shared ArrayList, and starts one background thread per list. Each thread posts its result to
 * mHandler, which runs on the main thread. On success the handler replaces that list's contents,
 * refreshes the adapter and advances that list's page counter, so the next press of the "change"
 * button asks for the next page. Permission results are forwarded to the PermissionUtil singleton.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.ClassRecommendAdapter;
import com.renvarel.piaoshu.bookdrift.adapter.UserRecommendAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.RecommendGrade;
import com.renvarel.piaoshu.bookdrift.thread.RecommendUserRunnable;
import com.renvarel.piaoshu.bookdrift.view.MyListView;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.PermissionUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户推荐act.
 */
public class UserRecommendAct extends BaseActivity implements View.OnClickListener {


    private MyListView recommend_user_list;
    private Button change_recommend_user, change_recommend_class;
    private MyListView recommend_class_list;
    private TextView no_class_recommend;
    /**
     * Message codes sent by RecommendClassRunnable; it also sends 2 and
     * AssociationConstant.JSON_EXCEPTION, which the handler shares with the user list.
     */
    public static final int GET_RECOMMEND_CLASS_SUCCESS = 200;
    public static final int GET_RECOMMEND_CLASS_EMPTY = 201;

    // 书籍推荐相关
    private Thread mThread, mThread2;
    /**
     * Each counter rises only on a successful load, so a failed or empty response leaves the next
     * request on the same page.
     */
    private int pageNum = 0, pageNum2 = 0;// 推荐数据加载页码
    private UserRecommendAdapter userRecommendAdapter;
    private ClassRecommendAdapter classRecommendAdapter;
    private String user_no, book_isbn, book_image_url;
    /**
     * Both lists are changed only inside mHandler, so they are changed on the thread that created
     * the handler.
     */
    private ArrayList recommendUserList = new ArrayList<>(), recommendClassList = new ArrayList<>();// 推荐同行的用户和班级list

    /**
     * Created during activity construction, so the no-argument Handler is bound to the main looper
     * and may touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Also reached when RecommendClassRunnable gets a null list, so one failure toast
                // covers both lists.
                case 2:
                    Toast.makeText(UserRecommendAct.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // 获取书籍推荐信息，更新推荐的用户列表
                    @SuppressWarnings("unchecked")
                    ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
                    // Replacing instead of appending shows each page on its own: a later page
                    // swaps out the previous one.
                    recommendUserList.clear();
                    recommendUserList.addAll(tempArticleList);
                    userRecommendAdapter.notifyDataSetChanged();
                    // After the first success pageNum is 1, so the next loadRecommendUserData call
                    // requests page 1.
                    pageNum++;
                    break;
                case 3:
                    Toast.makeText(UserRecommendAct.this, "暂无更多推荐", Toast.LENGTH_SHORT).show();
                    break;
                case AssociationConstant.JSON_EXCEPTION:
                    Toast.makeText(UserRecommendAct.this, "程序异常", Toast.LENGTH_SHORT).show();
                    break;
                case GET_RECOMMEND_CLASS_SUCCESS:
                    // 获取同一书籍推荐记录，更新推荐的班级列表
                    @SuppressWarnings("unchecked")
                    ArrayList<RecommendGrade> temp = (ArrayList<RecommendGrade>) msg.obj;
                    recommendClassList.clear();
                    recommendClassList.addAll(temp);
                    classRecommendAdapter.notifyDataSetChanged();
                    pageNum2++;
                    break;
                case GET_RECOMMEND_CLASS_EMPTY:
                    // A page counter of 0 means no class page has ever loaded, so the button is
                    // hidden and the empty-state text is shown. Later empties only mean the pages
                    // have run out.
                    if (pageNum2 == 0) {
                        change_recommend_class.setVisibility(View.GONE);
                        no_class_recommend.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(UserRecommendAct.this, "暂无更多推荐", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_user_recommend);
        setTitle("推荐");
        // initView must run first because it sets user_no and book_isbn, which the runnables
        // capture when they are constructed.
        initView();
        // The two loads run on separate threads, so their results can reach the handler in either
        // order.
        loadRecommendUserData();
        loadRecommendClassData();
    }

    /**
     * 获取并加载当前书籍的同行人推荐.
     */
    private void loadRecommendUserData() {
        // A press while the previous request is still running is ignored. The page number is
        // copied into the new runnable when it is built.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new RecommendUserRunnable(pageNum, mHandler, user_no, book_isbn));
            mThread.start();
        }
    }

    /**
     * 获取并加载当前书籍的同班级同学推荐.
     */
    private void loadRecommendClassData() {
        if (mThread2 == null || !mThread2.isAlive()) {
            mThread2 = new Thread(new RecommendClassRunnable(pageNum2, mHandler, user_no, book_isbn));
            mThread2.start();
        }
    }

    private void initView() {
        recommend_user_list = (MyListView) findViewById(R.id.recommend_user_list);
        change_recommend_user = (Button) findViewById(R.id.change_recommend_user);
        recommend_class_list = (MyListView) findViewById(R.id.recommend_class_list);
        change_recommend_class = (Button) findViewById(R.id.change_recommend_class);
        no_class_recommend = (TextView) findViewById(R.id.no_more_class_recommend);
        change_recommend_user.setOnClickListener(this);
        change_recommend_class.setOnClickListener(this);

        user_no = HXSDKHelper.getInstance().getHXId();
        book_isbn = getIntent().getStringExtra("book_isbn");
        book_image_url = getIntent().getStringExtra("book_image");
        userRecommendAdapter = new UserRecommendAdapter(this, recommendUserList);
        recommend_user_list.setAdapter(userRecommendAdapter);
        // Unlike the user adapter, the class adapter also receives the book image URL and the
        // handler.
        classRecommendAdapter = new ClassRecommendAdapter(this, recommendClassList, book_image_url, mHandler);
        recommend_class_list.setAdapter(classRecommendAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_recommend_user:
                loadRecommendUserData();
                break;
            case R.id.change_recommend_class:
                loadRecommendClassData();
                break;
        }
    }

    /**
     * 获取同班级同学推荐
     */
    public class RecommendClassRunnable implements Runnable {
        /**
         * Snapshot of the outer values taken at construction, so page changes after the thread
         * starts do not affect this request.
         */
        private int pageNum;
        private Handler handler;
        private String user_no, isbn;

        public RecommendClassRunnable(int pageNum, Handler handler, String user_no, String isbn) {
            this.pageNum = pageNum;
            this.handler = handler;
            this.user_no = user_no;
            this.isbn = isbn;
        }

        @Override
        public void run() {
            // 获取推荐班级信息
            try {
                // There are three outcomes. A null result sends 2, an empty list sends
                // GET_RECOMMEND_CLASS_EMPTY, and a non-empty list is delivered as the message
                // object.
                ArrayList<Book> articleList = getRecommendClassList(pageNum, isbn, user_no);
                if (articleList != null) {
                    if (articleList.size() == 0) {
                        handler.sendEmptyMessage(GET_RECOMMEND_CLASS_EMPTY);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = GET_RECOMMEND_CLASS_SUCCESS;
                        msg.obj = articleList;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            } catch (JSONException e) {
                handler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
            }
        }

        /**
         * Returns null when the response is empty or lacks the text "status". Returns an empty
         * list when status is not "RIGHT" or there is no "list" key. Otherwise it returns one
         * RecommendGrade per array entry, and a missing field in an entry throws JSONException.
         */
        public ArrayList getRecommendClassList(int pageNum, String isbn, String user_no) throws JSONException {
            ArrayList list = null;
            HttpUtil httpUtil = new HttpUtil();
            String resultData = httpUtil.requestByPostEncode(
                    new String[]{"user_no", "book_isbn", "page"},
                    new String[]{user_no, isbn, String.valueOf(pageNum)},
                    "http://service.example/app1/index.php/book_c/book_getRecommendClass");
            // The substring check is a cheap test before parsing, so a non-JSON error body yields
            // null rather than a parse exception.
            if (!"".equals(resultData) && resultData.indexOf("status") != -1) {
                list = new ArrayList();
                JSONObject jsonObject = new JSONObject(resultData);
                if (jsonObject != null) {
                    if ("RIGHT".equals(jsonObject.getString("status"))) {// 状态正确
                        // -------------------json类型数据的解析--------------------//
                        if (jsonObject.has("list")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jObject = (JSONObject) jsonArray.opt(i);
                                    RecommendGrade grade = new RecommendGrade();
                                    grade.setRecommend_school(jObject.getString("school_name"));
                                    grade.setInstitute(jObject.getString("institute"));
                                    grade.setMajor(jObject.getString("major"));
                                    grade.setStu_gradee(jObject.getString("stu_grade"));
                                    list.add(grade);
                                }
                            }
                        }
                    }
                }
            }
            return list;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. Both outcomes go to whichever listener
        // PermissionUtil currently holds.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.getInstance().afterPermissionAllowed();
        } else {
            PermissionUtil.getInstance().afterPermissionDenied();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
