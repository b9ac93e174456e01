/*
 * Shows the detail page for one shared book listing, with the listing on a ListView header and the
 * book's remarks in the list body. onActivityCreated runs initData, initView and init in that
 * order: fields are copied from the Book argument, views are bound and labelled from those fields,
 * and then the background jobs start. Recommended users, remarks, the owner's book counts and the
 * collection state load concurrently and report back through the shared handler or their own
 * onPostExecute callbacks. Clicks route through onClick, which branches on fee_type and
 * drift_status to borrow, buy, chat, leave a remark or open other screens.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookCommentAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookRemark;
import com.renvarel.piaoshu.bookdrift.thread.CheckCollectionRunnable;
import com.renvarel.piaoshu.bookdrift.thread.CollectionTask;
import com.renvarel.piaoshu.bookdrift.thread.RecommendUserRunnable;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.util.Util;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookInfoFragment extends Fragment implements View.OnClickListener{

    /**
     * Set from getActivity() in onActivityCreated and used by every task, toast, dialog and
     * preference read afterwards, so nothing that reads it may run before that callback.
     */
    private Context context;

    /**
     * Kept from onCreateView so that onActivityCreated can bind child views and inflate the list
     * header later.
     */
    private View view;
    private LayoutInflater inflater;

    /**
     * Copied from the Book in initData. These three values decide every label, icon and button
     * action: book_type 1 gets the request wording, fee_type 0 gets borrow wording and any other
     * value gets sale wording, and drift_status (1 to 6) picks the state text.
     */
    private int book_type, drift_status, fee_type;
    /**
     * from_user_no is the listing owner's id and user_no is the current user's chat id. Most click
     * handlers compare the two to block acting on or chatting with oneself.
     */
    private String from_user_no, drift_time, img_url,book_name, isbn, book_publisher, book_author, time_length, school_district, user_name, user_avatar, drift_scope, bp_id, user_no;
    /**
     * is_collect holds 0 or 1. It is set from msg.arg1 by the CHECK_COLLECTION_SUCCEED message and
     * flipped locally on each collection click.
     */
    private int is_collect, is_exsit_good;

    private LinearLayout layout_message;
    private LinearLayout layout_collection, layout_personal_chat;
    private TextView tv_collection;
    private Button btn_leave_message;
    private EditText edit_leave_message;
    private LinearLayout pub_leave_message;

    private TextView current_price;
    private ImageView img_colection;
    private ImageView show_bottom_bar;

    private TextView tv_book_drift_detail_time;
    private ImageView img_book_status;
    private ImageView img_book_drift_detail;
    private TextView tv_titlebar_module_name;
    private TextView tv_book_drift_detail_status;
    private TextView price_or_day;
    private TextView tv_period_or_price;
    private TextView tv_drift_scope;
    private ImageView img_sex;
    private TextView tv_book_drift_detail_book;
    private TextView tv_book_drift_detail_isbn;
    private TextView tv_book_drift_detail_author;
    private TextView tv_book_drift_detail_location;
    private TextView tv_book_drift_detail_more;
    private TextView book_drift_detail_degree;
    private CircleImageView book_drift_detail_portrait;
    private TextView tv_book_drift_detail_username;
    private TextView tv_book_drift_detail_school;

    private TextView has_no_comment;
    private Button book_drift_detail_btn_page;
    private TextView tv_recommend_tips;

    private ListView book_drift_detail_listview;
    private TextView book_drift_detail_btn_borrow;

    /**
     * Owner's display name from the Book. It is shown as "书主:" plus the name and passed as the
     * nickname to the chat and profile screens.
     */
    String drift_username;

    /**
     * Reassigned by onClick each time it opens a chat or release screen. No earlier value is read.
     */
    private Intent intent;
    private Book book; //保存上个页面传过来的图书详细信息

    private BookCommentAdapter adapter;
    private Thread getRemarkThread;

    /**
     * Remarks backing the adapter. The handler's case 100 appends to this list, LeaveMessageTask
     * inserts at index 0, and the item-click listener reads it at position minus one. All of these
     * run on the main thread, so the list is never changed concurrently.
     */
    private ArrayList<BookRemark> data = new ArrayList<>();

    private LinearLayout book_drift_detail_book_count;
    private TextView tv_book_out_drift_amount;
    private TextView tv_book_req_drift_amount;
    private RelativeLayout rl_more_recommend;
    private TextView tv_no_recommend;

    /**
     * Filled by the handler's case 1. Only the first three entries get an avatar slot.
     */
    private ArrayList<Book> recommendList = new ArrayList<>();
    /**
     * Holds the three avatar slots in header order (first, second, third), so recommendation index
     * i is drawn into slot i.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>(); //推荐列表用户avatar集合

    private TextView more_recommend;
    private ImageView img_first, img_second, img_third;
    private ImageView recommend_more_arrow;

    private RelativeLayout book_drift_detail_bottom_bar;

    /**
     * Inflates the layout without attaching it, because the fragment manager adds the returned
     * view. The inflater is kept so initView can inflate the list header with it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_book_info,container, false);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order of the calls below matters. initData needs context for the preference read.
        // initView reads the copied fields. init must run last because its no-ISBN branch changes
        // header views that only exist after initView.
        super.onActivityCreated(savedInstanceState);
        this.context = getActivity();

        initData();

        initView(view,inflater);

        init();

    }

    private void initData(){
        // Expects the arguments to hold a Book under "book_info". Every later step reads the
        // fields copied here, not the Book, except where a getter is called again directly.
        this.book = (Book) getArguments().get("book_info");
        from_user_no = book.getUserNo();
        drift_time = book.getDriftTime();
        img_url = book.getBookImageURL();
        drift_status = book.getDriftStatus();
        book_name = book.getBookName();
        isbn = book.getBookIsbn();
        book_publisher = book.getBookPublisher();
        book_author = book.getBookAuthor();
        time_length = book.getTimeLength();
        school_district = book.getSchoolDistrict();
        drift_username = book.getUserName();
        user_avatar = book.getUser_avatar();
        drift_scope = book.getDriftScope();
        bp_id = book.getBookID();
        fee_type = book.getFeeType();
        book_type = book.getBookType();
        is_exsit_good = book.getIsExsitGoods();

        // The current user's chat id. It is sent to the server as user_no and compared with
        // from_user_no in the click handlers.
        user_no = HXSDKHelper.getInstance().getHXId();
        UserInfoSharedPreferences sp = new UserInfoSharedPreferences(context);
        // Falls back to "佚名" when no name is stored. The key is used as given.
        user_name = sp.getUserInfoFromLocalPreference("Z75eK3Adpm", "佚名");

    }

    /**
     * Starts four independent background jobs with no ordering between them, so their results can
     * reach the views in any order.
     */
    private void init(){

        // Recommendations are requested only for a non-empty ISBN. Otherwise the header shows the
        // same "no recommendation" state as the handler's case 3.
        if (isbn != null && !"".equals(isbn)){

            //1.在新线程中，获取并设置推荐列表
            new Thread(new RecommendUserRunnable(0, handler, user_no, isbn)).start();

        }else {
            tv_no_recommend.setVisibility(View.VISIBLE);
            more_recommend.setVisibility(View.GONE);
            recommend_more_arrow.setVisibility(View.GONE);
            // setOnClickListener in initView makes the row clickable, so this call only sticks
            // because it runs after initView. Without it, a tap would still open UserRecommendAct
            // with an empty ISBN.
            rl_more_recommend.setClickable(false);
        }

        //2.获取并设置留言信息
        new GetRemarkThread(user_no, bp_id).start();

        //3.获取书主书籍数量
        new GetBookNumTask().execute(from_user_no);

        //4.获取书籍收藏状态
        new Thread(new CheckCollectionRunnable(handler, "1", bp_id, "")).start();

    }


    /**
     * Binds bottom-bar and header views, attaches this fragment as the click listener, then fills
     * the header from the fields copied by initData.
     */
    private void initView(View v, LayoutInflater inflater){
        tv_titlebar_module_name = (TextView) v.findViewById(R.id.tv_titlebar_module_name);
        book_drift_detail_listview = (ListView) v.findViewById(R.id.book_drift_detail_listview);

        layout_message = (LinearLayout) v.findViewById(R.id.layout_message);
        layout_message.setOnClickListener(this);        //留言

        layout_collection = (LinearLayout) v.findViewById(R.id.layout_collection);
        layout_collection.setOnClickListener(this);     //收藏

        tv_collection = (TextView) v.findViewById(R.id.tv_collection);

        layout_personal_chat = (LinearLayout) v.findViewById(R.id.layout_personal_chat); //联系他
        layout_personal_chat.setOnClickListener(this);

        edit_leave_message = (EditText) v.findViewById(R.id.edit_leave_message);

        btn_leave_message = (Button) v.findViewById(R.id.leave_message_commit);
        btn_leave_message.setOnClickListener(this);     //提交留言信息

        show_bottom_bar = (ImageView) v.findViewById(R.id.show_bottom_bar);
        show_bottom_bar.setOnClickListener(this);       //点击输入框上升处隐藏下面部分

        pub_leave_message = (LinearLayout) v.findViewById(R.id.publish_leave_message); //点击请留言显示的留言框
        img_colection = (ImageView) v.findViewById(R.id.img_colection);

        book_drift_detail_btn_borrow = (TextView) v.findViewById(R.id.book_drift_detail_btn_borrow);
        book_drift_detail_btn_borrow.setOnClickListener(this);

        book_drift_detail_bottom_bar = (RelativeLayout) v.findViewById(R.id.book_drift_detail_bottom_bar); //底部bar栏

        /*
        Header View
         */
        View headerView = inflater.inflate(R.layout.book_drift_detail_header2, null);
        tv_book_drift_detail_time = (TextView) headerView.findViewById(R.id.tv_book_drift_detail_time);
        img_book_status = (ImageView) headerView.findViewById(R.id.img_book_borrow_or_buy);
        img_book_drift_detail = (ImageView) headerView.findViewById(R.id.img_book_drift_detail);
        tv_book_drift_detail_status = (TextView) headerView.findViewById(R.id.tv_book_drift_detail_status);
        tv_book_drift_detail_book = (TextView) headerView.findViewById(R.id.tv_book_drift_detail_book);
        tv_book_drift_detail_isbn = (TextView) headerView.findViewById(R.id.tv_book_drift_detail_isbn);
        tv_book_drift_detail_author = (TextView) headerView.findViewById(R.id.tv_book_drift_detail_author);
        recommend_more_arrow = (ImageView) headerView.findViewById(R.id.recommend_more_arrow);
        tv_book_drift_detail_more = (TextView) headerView.findViewById(R.id.tv_book_drift_detail_more);
        tv_book_drift_detail_more.setOnClickListener(this);

        book_drift_detail_degree = (TextView) headerView.findViewById(R.id.book_drift_detail_degree);
        has_no_comment = (TextView) headerView.findViewById(R.id.has_no_comment);
        tv_book_drift_detail_location = (TextView) headerView.findViewById(R.id.tv_book_drift_detail_location);
        book_drift_detail_portrait = (CircleImageView) headerView.findViewById(R.id.book_drift_detail_portrait);
        tv_book_drift_detail_username = (TextView) headerView.findViewById(R.id.tv_book_drift_detail_username);
        tv_book_drift_detail_school = (TextView) headerView.findViewById(R.id.tv_book_drift_detail_school);

        tv_book_out_drift_amount = (TextView) headerView.findViewById(R.id.tv_book_out_drift_amount);
        tv_book_req_drift_amount = (TextView) headerView.findViewById(R.id.tv_book_req_drift_amount);

        book_drift_detail_book_count = (LinearLayout) headerView.findViewById(R.id.book_drift_detail_book_count);
        book_drift_detail_btn_page = (Button) headerView.findViewById(R.id.book_drift_detail_btn_page);

        tv_no_recommend = (TextView) headerView.findViewById(R.id.tv_no_recommend);

        more_recommend = (TextView) headerView.findViewById(R.id.more_recommend_user);
        img_first = (ImageView) headerView.findViewById(R.id.avatar_first);
        img_second = (ImageView) headerView.findViewById(R.id.avatar_second);
        img_third = (ImageView) headerView.findViewById(R.id.avatar_third);

        rl_more_recommend = (RelativeLayout) headerView.findViewById(R.id.rl_more_recommend);

        current_price = (TextView) headerView.findViewById(R.id.current_price);
        price_or_day = (TextView) headerView.findViewById(R.id.price_or_day);
        tv_period_or_price = (TextView) headerView.findViewById(R.id.period_or_price);
        tv_drift_scope = (TextView) headerView.findViewById(R.id.drift_scope);

        img_sex = (ImageView) headerView.findViewById(R.id.user_sex);

        tv_recommend_tips = (TextView) headerView.findViewById(R.id.tv_recommend_tips);

        rl_more_recommend.setOnClickListener(this);

        // The add order fixes the mapping from recommendation index to avatar slot used by the
        // handler's case 1.
        imageViews.add(img_first);
        imageViews.add(img_second);
        imageViews.add(img_third);

        book_drift_detail_btn_page.setOnClickListener(this);

        // Called before setAdapter, which older platform versions require when adding a header
        // view.
        book_drift_detail_listview.addHeaderView(headerView);

        // The adapter receives the same data list object, so later changes to data followed by
        // notifyDataSetChanged show up without a new adapter.
        adapter = new BookCommentAdapter(context, data, from_user_no);
        book_drift_detail_listview.setAdapter(adapter);

        book_drift_detail_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //位置0是头部视图，不对应任何留言
                if (position < 1) {
                    return;
                }
                BookRemark remark = data.get(position-1);
                String recomark_user_no = remark.getUserNo();
                String remark_user_name = remark.getUserName();
                Intent intent = new Intent(context, OthersInfoActivity.class);
                intent.putExtra("user_no", recomark_user_no);
                intent.putExtra("user_nick", remark_user_name);

                startActivity(intent);
            }
        });

        // A request listing (book_type 1) in status 4 loses its action button. The status switch
        // below still sets its text, but the button stays hidden.
        if (book_type == 1 && drift_status == 4){
            book_drift_detail_btn_borrow.setVisibility(View.GONE);
        }

        // For a lent book the row shows the period, for example time_length "30" becomes "30天".
        // For a book for sale it shows the current price separately and the original price in the
        // row.
        if(book_type == 0){
            if (fee_type == 0){    //如果是借书

                tv_period_or_price.setText("漂流周期: ");
                price_or_day.setText(time_length + "天");
                tv_drift_scope.setText("漂流范围: ");
                price_or_day.setTextColor(getResources().getColor(R.color.book_comment_identity_blue));

            }else {
                current_price.setVisibility(View.VISIBLE);
                current_price.setText("￥" + book.getBookCurrentPrice());
                tv_period_or_price.setText("原价: ");

                price_or_day.setText("￥" + book.getBookOriginalPrice() + "元");
                // OR-ing in the strike-through flag keeps any flags the view already had and draws
                // the original price crossed out.
                price_or_day.setPaintFlags(price_or_day.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                tv_drift_scope.setText("漂流范围: ");
                current_price.setTextColor(getResources().getColor(R.color.reb));
            }
        }else if (book_type == 1){
            // Request listings reuse the same two rows. A sale request shows the asked price, and
            // a borrow request shows the wanted period.
            if (fee_type == 1){    //如果是需书,需要的是求售
                tv_period_or_price.setText("求售价格: ");
                price_or_day.setText("￥" + book.getBookCurrentPrice() + "元");
                tv_drift_scope.setText("求售范围: ");
                price_or_day.setTextColor(getResources().getColor(R.color.reb));

            }else {  //求借
                tv_period_or_price.setText("求借周期: ");
                price_or_day.setText(book.getTimeLength() + "天");
                tv_drift_scope.setText("求借范围: ");
                price_or_day.setTextColor(getResources().getColor(R.color.blue));
                current_price.setTextColor(getResources().getColor(R.color.book_comment_identity_blue));
            }
        }


        // The status text and the button label both come from drift_status. A status with no
        // matching case leaves the layout's text as it is.
        if (fee_type == 0) {
            img_book_status.setImageResource(R.drawable.book_drift_detail_borrow1);
            switch (drift_status) {
                case 1:
                    tv_book_drift_detail_status.setText("可借");
                    book_drift_detail_btn_borrow.setText("借入");
                    break;
                case 2:
                case 3:
                case 4:
                    // In statuses 2 to 4, a request shows "帮帮他". Otherwise, if getCurUserNo equals
                    // getUserNo the book is offered for reservation. Any other case marks it lent
                    // out and disables the button.
                    if(book_type == 1){
                        tv_book_drift_detail_status.setText("求借");
                        book_drift_detail_btn_borrow.setText("帮帮他");
                    }else if (book.getCurUserNo().equals(book.getUserNo())){
                        tv_book_drift_detail_status.setText("可预约");
                        book_drift_detail_btn_borrow.setText("预约");
                    }else{
                        tv_book_drift_detail_status.setText("已借出");
                        book_drift_detail_btn_borrow.setText("已借出");
                        book_drift_detail_btn_borrow.setEnabled(false);
                    }
                    break;
                case 5:
                    tv_book_drift_detail_status.setText("求借");
                    book_drift_detail_btn_borrow.setText("帮帮他");
                    break;
                case 6:
                    tv_book_drift_detail_status.setText("已借出");
                    book_drift_detail_btn_borrow.setText("已借出");
                    book_drift_detail_btn_borrow.setEnabled(false);
                    break;
                default:
                    break;
            }
        }else {
            img_book_status.setImageResource(R.drawable.book_drift_detail_buy);
            // The sale branch has no case 6, so status 6 on a sale listing keeps the layout's
            // default text.
            switch (drift_status) {
                case 1:
                    tv_book_drift_detail_status.setText("可买");
                    book_drift_detail_btn_borrow.setText("买入");
                    break;
                case 2:
                    tv_book_drift_detail_status.setText("交易中");
                    book_drift_detail_btn_borrow.setVisibility(View.GONE);
                    break;
                case 3:
                    tv_book_drift_detail_status.setText("交易中");
                    book_drift_detail_btn_borrow.setVisibility(View.GONE);
                    break;
                case 4:
                    // Same three-way split as the borrow branch, but only for status 4. Statuses 2
                    // and 3 here hide the button and show "交易中".
                    if(book_type == 1){
                        tv_book_drift_detail_status.setText("求售");
                        book_drift_detail_btn_borrow.setText("帮帮他");
                    }else if (book.getCurUserNo().equals(book.getUserNo())){
                        tv_book_drift_detail_status.setText("可预约");
                        book_drift_detail_btn_borrow.setText("预约");
                    }else{
                        tv_book_drift_detail_status.setText("已售出");
                        book_drift_detail_btn_borrow.setText("已售出");
                        book_drift_detail_btn_borrow.setEnabled(false);
                    }
                    break;
                case 5:
                    tv_book_drift_detail_status.setText("求售");
                    book_drift_detail_btn_borrow.setText("帮帮他");
                    break;
                default:
                    break;
            }
        }

        // drift_time holds epoch milliseconds as a decimal string. It is turned into a Date and
        // formatted by the chat library's DateUtils. When empty, the layout's time text stays.
        if (null != drift_time && !"".equals(drift_time)){
            long driftTimeMillis = Long.parseLong(drift_time);
            tv_book_drift_detail_time.setText(DateUtils.getTimestampString(new Date(driftTimeMillis)));
        }

        // Picasso shows the default cover while loading and again on failure. With no URL the
        // layout's own image stays.
        if (img_url != null && !"".equals(img_url)){
            Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default)
                    .into(img_book_drift_detail);
        }

        // The placeholder while loading is the default book image, while a failed load shows the
        // default avatar.
        if (user_avatar != null && !"".equals(user_avatar)){
            Picasso.with(context).load(user_avatar).placeholder(R.drawable.book_default).error(R.drawable.default_avatar).into(book_drift_detail_portrait);
        }

        // Passes img_url unchanged under "url" to the full-screen viewer, even when it is null or
        // empty.
        img_book_drift_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ShowBigImageV2.class);
                intent.putExtra("url",img_url);
                context.startActivity(intent);
            }
        });

        tv_book_drift_detail_book.setText(book_name);
        // String concatenation renders a null field as the text "null" in these labels.
        tv_book_drift_detail_isbn.setText("ISBN:" + isbn);
        tv_book_drift_detail_author.setText(book_author + " | " + book_publisher);

        tv_book_drift_detail_location.setText(drift_scope);
        tv_book_drift_detail_location.setTextColor(getResources().getColor(R.color.book_comment_identity_blue));
        tv_book_drift_detail_username.setText("书主:" + drift_username);
        tv_book_drift_detail_school.setText(school_district);

        String book_new_old = book.getNew_old();
        book_drift_detail_degree.setText(book_new_old);

        if (book_type == 1){
            tv_recommend_tips.setText("推荐用户");
        }else {
            tv_recommend_tips.setText("相关用户");
        }

        // Only the exact string "女" picks the girl icon. Any other value, including null, gets the
        // boy icon.
        if ("女".equals(book.getUserGender())){
            img_sex.setImageResource(R.drawable.ic_sex_girl);
        }else {
            img_sex.setImageResource(R.drawable.ic_sex_boy);
        }

    }

    @Override
    public void onClick(View v) {

        // Looked up on every click so the remark and keyboard cases below can show or hide the
        // soft keyboard.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (v.getId()) {

            case R.id.layout_collection:
                // Passes "1" to add the book when it is not yet collected and "0" to remove it.
                // is_collect flips as soon as the task starts, so a second tap sends the opposite
                // request without waiting for the first reply.
                if (is_collect == 0) {
                    new CollectionTask(context, tv_collection, img_colection).execute(user_no, bp_id, "1", isbn, "1");
                    is_collect = 1;
                } else {
                    new CollectionTask(context, tv_collection, img_colection).execute(user_no, bp_id, "0", isbn, "1");
                    is_collect = 0;
                }
                break;

            case R.id.layout_message:
                // Reveals the remark panel, toggles the keyboard and gives focus to the text field
                // so typing goes there at once.
                pub_leave_message.setVisibility(View.VISIBLE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                edit_leave_message.setFocusable(true);
                edit_leave_message.requestFocus();
                break;

            case R.id.layout_personal_chat:
                // Refuses a chat with oneself. For book_type 0, after opening the chat it also
                // adds a book-card message through sendText.
                if (!from_user_no.equals(user_no)) {
                    intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("userId", from_user_no);
                    intent.putExtra("userNick", drift_username);

                    getActivity().startActivity(intent);
                    if (book_type == 0){
                        sendText(book.getBookName(), from_user_no);
                    }
                } else {
                    ToastUtil.showShort(context, "不能与自己聊天");
                }

                break;

            case R.id.book_drift_detail_btn_borrow:

                // The two fee_type checks are separate ifs, so a fee_type other than 0 or 1 makes
                // this button do nothing.
                if (fee_type == 0) {
                    switch (drift_status) {
                        case 1:
                            // The user must pass chkVerifi and must not own the book. Confirming
                            // the dialog then runs OperateBookTask with status "2" for this bp_id.
                            if (PiaoshuApplication.getInstance().chkVerifi(context)) {
                                if(!user_no.equals(from_user_no)) {
                                    MessageDialog dialog = new MessageDialog(context);
                                    dialog.setDialogTitle("提示");
                                    dialog.setDialogMessage("确定借入该本书?");
                                    dialog.setDialogMessageDetail("*借书与还书的过程中，借书者需要主动取书与还书。");
                                    dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
                                        @Override
                                        public void onClick() {
                                            new OperateBookTask().execute(HXSDKHelper.getInstance().getHXId(), bp_id, "2");
                                        }
                                    });
                                    dialog.showDialog();
                                }else {
                                    ToastUtil.showShort(context, "这本书是您自己的");
                                }
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            // These statuses turn the button into a shortcut to chat with the
                            // owner, again blocking chat with oneself.
                            if(!from_user_no.equals(user_no) ) {
                                intent = new Intent(context, ChatActivity.class);
                                intent.putExtra("userId", from_user_no);
                                intent.putExtra("userNick", drift_username);
                                context.startActivity(intent);
                            }else {
                                ToastUtil.showShort(context, "不能与自己聊天");
                            }
                            break;
                        case 5:
                            if (PiaoshuApplication.getInstance().chkVerifi(context)) {
                                if(!from_user_no.equals(user_no)) {
                                    // Opens the release screen prefilled to answer this borrow
                                    // request: it passes the ISBN, the request's bp_id and owner
                                    // as targets, the scope, fee_type "0" and the wanted period.
                                    intent = new Intent(context, BookReleaseActivity.class);
                                    intent.putExtra("book_isbn", isbn);
                                    intent.putExtra("book_from", "need");
                                    intent.putExtra("book_type", "0");
                                    intent.putExtra("to_bp_id", bp_id);
                                    intent.putExtra("to_user_no", from_user_no);
                                    intent.putExtra("drift_scope", book.getDriftScope());
                                    Log.e("地址范围",book.getDriftScope()+"");
                                    intent.putExtra("fee_type", "0");
                                    intent.putExtra("time_length", book.getTimeLength());

                                    startActivity(intent);
                                }else {
                                    ToastUtil.showShort(context, "这本书是您的求漂");
                                }
                            }
                            break;
                    }
                }

                // The sale branch mirrors the borrow branch. Here the chat shortcut also adds a
                // book card, and status 5 passes current_price instead of time_length.
                if (fee_type == 1) {
                    switch (drift_status) {
                        case 1:
                            if (PiaoshuApplication.getInstance().chkVerifi(context)) {
                                if(!user_no.equals(from_user_no)) {
                                    MessageDialog dialog = new MessageDialog(context);
                                    dialog.setDialogTitle("提示");
                                    dialog.setDialogMessage("确定买入该本书?");
                                    dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
                                        @Override
                                        public void onClick() {
                                            new OperateBookTask().execute(HXSDKHelper.getInstance().getHXId(), bp_id, "2");
                                        }
                                    });
                                    dialog.showDialog();
                                }else {
                                    ToastUtil.showShort(context, "这本书是您自己的");
                                }
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            if(!from_user_no.equals(user_no)) {
                                intent = new Intent(context, ChatActivity.class);
                                intent.putExtra("userId", from_user_no);
                                intent.putExtra("userNick", drift_username);
                                context.startActivity(intent);
                                sendText(book.getBookName(),from_user_no);
                            }else {
                                ToastUtil.showShort(context, "不能与自己聊天");
                            }
                            break;
                        case 5:
                            if (PiaoshuApplication.getInstance().chkVerifi(context)) {
                                if(!from_user_no.equals(user_no)) {
                                    intent = new Intent(context, BookReleaseActivity.class);
                                    intent.putExtra("book_isbn", isbn);
                                    intent.putExtra("book_from", "need");
                                    intent.putExtra("book_type", "0");
                                    intent.putExtra("to_bp_id", bp_id);
                                    intent.putExtra("to_user_no", from_user_no);
                                    intent.putExtra("drift_scope", book.getDriftScope());
                                    intent.putExtra("fee_type", "1");
                                    intent.putExtra("current_price", book.getBookCurrentPrice());
                                    startActivity(intent);
                                }else {
                                    ToastUtil.showShort(context, "这本书是您发布的");
                                }
                            }
                            break;
                    }
                }

                break;

            case R.id.show_bottom_bar:  //隐藏输入框并将留言框隐藏到下层
                pub_leave_message.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(edit_leave_message.getWindowToken(), 0);
                break;

            case R.id.leave_message_commit:
                // The text is trimmed, so input made only of spaces counts as empty and gets a
                // toast instead of a request.
                String remerak_content = edit_leave_message.getText().toString().trim();
                if (null == remerak_content || "".equals(remerak_content)) {
                    ToastUtil.showShort(context, "请输入你的留言");
                } else {
                    // Sends, in order: current user id, name, owner id, bp_id, a serial built by
                    // Util.get20RandomDigital from user_no, and the text. The panel closes and the
                    // field clears at once. The remark only joins the list when the server answers
                    // RIGHT.
                    new LeaveMessageTask(adapter, data, remerak_content).execute(user_no, user_name, from_user_no, bp_id, Util.get20RandomDigital(user_no), remerak_content);

                    pub_leave_message.setVisibility(View.GONE);
                    edit_leave_message.clearFocus();

                    imm.hideSoftInputFromWindow(edit_leave_message.getWindowToken(), 0);
                    edit_leave_message.setText("");
                }

                break;

            case R.id.tv_book_drift_detail_more:
                // Declares a local named intent that shadows the field until the end of the
                // switch. fee_type goes in as an int extra, while the release screens get their
                // flags as strings.
                Intent intent = new Intent(context, BookMoreDetailAct.class);
                intent.putExtra("user_no", user_no);
                intent.putExtra("book_isbn", isbn);
                intent.putExtra("fee_type", fee_type);
                startActivity(intent);
                break;

            case R.id.book_drift_detail_btn_page: //查看他主页
                Intent intent1 = new Intent(context, OthersInfoActivity.class);
                intent1.putExtra("user_no", from_user_no);
                intent1.putExtra("user_nick", drift_username);
                startActivity(intent1);
                break;

            case R.id.rl_more_recommend: //更多相关用户
                // Reachable only while rl_more_recommend is still clickable. The no-ISBN path and
                // the handler's case 3 turn that off.
                Intent intent2 = new Intent(context, UserRecommendAct.class);
                intent2.putExtra("book_isbn", isbn);
                intent2.putExtra("book_image", img_url);
                startActivity(intent2);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a text message whose body is the book name and whose attributes carry the author
     * line, a fixed greeting, the ISBN label and the cover URL. It then appends the message to the
     * conversation with user_no, fetched with the create flag set. No send call is made here, and
     * an empty content string does nothing.
     */
    private void sendText(String content, String user_no) {

        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            EMTextMessageBody txtBody = new EMTextMessageBody(content);
            // 设置消息body
            message.addBody(txtBody);
            // 设置接收人
            message.setTo(user_no);
            message.setAttribute("notice_type", "book_tips_local");
            message.setAttribute("publish_author", tv_book_drift_detail_author.getText().toString().trim());
            message.setAttribute("body", "你好请问这本书还有吗？");
            // A null ISBN becomes just "ISBN:", and a null cover URL becomes "" below, so these
            // attributes are never null.
            message.setAttribute("book_isbn", "ISBN:" + (isbn == null ? "" : isbn));

            String url = "";
            if (img_url != null){
                url = img_url;
            }
            message.setAttribute("img_url", url);

            // 把messgage加到conversation中
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(user_no, EMConversation.EMConversationType.Chat, true);

            conversation.appendMessage(message);
        }
    }

    /**
     * 获取图书评论列表
     */
    private ArrayList getRemarkList(String user_no, String bp_id) {
        // Runs on GetRemarkThread's worker thread and returns null when the reply is empty or has
        // no "status" text. It returns an empty list for a non-RIGHT status or a missing "list".
        // Otherwise it returns the parsed remarks. An ERROR status also posts 101, so the thread
        // then posts 102 as well. A JSON error posts JSON_EXCEPTION and returns the remarks parsed
        // so far.
        HttpUtil httputil = new HttpUtil();
        ArrayList<BookRemark> mBookRemarkList = null;

        String resultData = httputil.requestByPostEncode(new String[]{"user_no", "bp_id"}, new String[]{user_no, bp_id}, "http://bookserver.example/api/index.php/book_c/book_getRemarkV3");

        // A cheap text check before parsing. A reply without the word "status" is treated like no
        // reply.
        if (!resultData.equals("") && resultData.indexOf("status") != -1) {

            mBookRemarkList = new ArrayList<>();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(resultData);
                if ("RIGHT".equals(jsonObject.getString("status"))) {

                    if (jsonObject.has("list")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");

                        if (null != jsonArray) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = (JSONObject) jsonArray.opt(i);

                                BookRemark bookRemark = new BookRemark();

                                // Entries with empty remark text are skipped. For example, 3
                                // entries with one blank give a list of 2. A missing key makes
                                // getString throw, which aborts the rest of the loop.
                                if (!"".equals(object.getString("driftbook_remark"))) {

                                    //若是图片，则拥有图片链接
                                    if ("1".equals(object.getString("msg_type"))){
                                        bookRemark.setDriftbookImgUrl(object.getString("driftbook_img_url"));
                                    }

                                    bookRemark.setDriftBookRremark(object.getString("driftbook_remark"));

                                    bookRemark.setDriftTime(object.getString("drift_time"));
                                    bookRemark.setMsgType(object.getString("msg_type"));
                                    bookRemark.setSchoolDistrict(object.getString("school_district"));
                                    bookRemark.setUserName(object.getString("user_name"));
                                    bookRemark.setUserAvatar(object.getString("user_avatar"));
                                    bookRemark.setUserNo(object.getString("user_no"));

                                    mBookRemarkList.add(bookRemark);
                                }
                            }
                        }
                    }
                } else if ("ERROR".equals(jsonObject.getString("status"))) {

                    Message msg = handler.obtainMessage();
                    msg.what = 101;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Message msg = handler.obtainMessage();
                msg.what = AssociationConstant.JSON_EXCEPTION;
                handler.sendMessage(msg);
            }

        }

        return mBookRemarkList;
    }

    /**
     * 用户操作漂流图书异步任务
     *
     */
    private class OperateBookTask extends android.os.AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Takes three strings in order: user id, listing id and requested drift status. It posts
         * them and returns the raw reply body for onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            String user_no = params[0];
            String bp_id = params[1];
            String drift_status = params[2];

            HttpUtil httputil = new HttpUtil();
            // 根据HttpUtil对象实例获取服务器返回的JSON对象
            return httputil.requestByPostEncode(new String[]{"user_no", "bp_id", "drift_status"}, new String[]{user_no, bp_id, drift_status}, "https://bookserver.example/api/index.php/book_c/book_operateProductV3");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Success needs status RIGHT and a reply bp_id equal to the fragment's bp_id. On
            // success it toasts and finishes the hosting activity, which context is. Otherwise it
            // shows the raw reply.
            if (!result.equals("") && result.indexOf("status") != -1) {
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(result);
                    if ("RIGHT".equals(jsonObject.getString("status"))) {

                        boolean flag = false;

                        // bp_id here is the fragment field, since doInBackground's local of the
                        // same name is out of scope.
                        if (bp_id.equals(jsonObject.getString("bp_id"))) {
                            flag = true;
                        }

                        if (flag) {
                            Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                            ((Activity) context).finish();

                        } else {
                            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        }

                    } else if ("INVALID".equals(jsonObject.getString("status"))) {
                        Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT).show();

                    } else if("NOTCURRENCY".equals(jsonObject.getString("status"))){
                        //书币不足
                        ToastUtil.showLong(context,"您的书币不够哦，赶快发布几本书吧~");
                    } else if("NOTCASH".equals(jsonObject.getString("status"))){
                        //余额不足
                        MessageDialog dialog = new MessageDialog(context);
                        dialog.setDialogMessage("您的钱包余额不足，是否前往充值？");
                        dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
                            @Override
                            public void onClick() {
                                context.startActivity(new Intent(context, BookCashActivity.class));
                            }
                        });
                        dialog.setDialogTitle("提示");
                        dialog.showDialog();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts a new remark in the background. On success it builds the remark locally from stored
     * profile data and puts it at the top of the shared list instead of fetching the list again.
     * The list and adapter passed in are the fragment's data and adapter.
     */
    private class LeaveMessageTask extends android.os.AsyncTask<String, String, String> {

        private ArrayList<BookRemark> mRemarkList;
        private BaseAdapter adapter;
        private String remark_content;

        public LeaveMessageTask(BaseAdapter adapter, ArrayList<BookRemark> remarksList, String remark_content) {
            this.adapter = adapter;
            this.mRemarkList = remarksList;
            this.remark_content = remark_content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Parameter order must match the execute call in onClick: user id, user name, owner
            // id, bp_id, serial, remark text.
            String user_no = params[0];
            String user_name = params[1];
            String from_user_no = params[2];
            String bp_id = params[3];
            String bd_sn = params[4];
            String driftbook_remark = params[5];

            HttpUtil httputil = new HttpUtil();
            // 根据HttpUtil对象实例获取服务器返回的JSON对象
            String resultData = httputil.requestByPostEncode(new String[]{"user_no", "user_name", "from_user_no", "bp_id", "bd_sn", "driftbook_remark"}, new String[]{user_no, user_name, from_user_no, bp_id, bd_sn, driftbook_remark}, "http://bookserver.example/api/index.php/book_c/book_doRemarkV3");

            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // 获取当前账户的昵称、学校和头像
            UserInfoSharedPreferences sp = new UserInfoSharedPreferences(context);
            String user_name = sp.getUserInfoFromLocalPreference("Z75eK3Adpm", "佚名");
            String user_school = sp.getUserInfoFromLocalPreference("mDLoTeiZHz", "学校");
            String user_avatar = sp.getUserInfoFromLocalPreference("fg4dhfgj96r", "");
            sp.getUserInfoFromLocalPreference("21F76EoHv5tKWSMW", "0");

            // The remark's time is taken on the device at reply time, as epoch milliseconds in a
            // string, the same format the list reads from drift_time.
            long temp_publish_time = System.currentTimeMillis();
            String publish_time = String.valueOf(temp_publish_time);

            if (!result.equals("") && result.indexOf("status") != -1) {
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(result);
                    if ("RIGHT".equals(jsonObject.getString("status"))) {

                        BookRemark remark = new BookRemark();
                        remark.setSchoolDistrict(user_school);
                        remark.setUserName(user_name);
                        remark.setUserAvatar(user_avatar);
                        remark.setDriftBookRremark(remark_content);
                        remark.setDriftTime(publish_time);
                        // "1" marks an image remark in getRemarkList, so this text-only remark
                        // uses a different type.
                        remark.setMsgType("2");
                        // Refers to the fragment's user_no field, because doInBackground's local
                        // copy is not visible here.
                        remark.setUserNo(user_no);

                        // Inserting at index 0 puts the newest remark first, right under the
                        // header.
                        mRemarkList.add(0, remark);

                        // Hides the "no comment" text that case 102 may have shown before this
                        // first remark.
                        has_no_comment.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();

                        ToastUtil.showShort(context, "评论成功");

                    } else if ("ERROR".equals(jsonObject.getString("status"))) {
                        ToastUtil.showLong(context, "评论失败！");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps its own copies of user_no and bp_id from construction and turns getRemarkList's result
     * into a handler code: 100 with the list, 102 for an empty list, 101 for null.
     */
    private class GetRemarkThread extends Thread {
        private String user_no;
        private String bp_id;

        public GetRemarkThread(String user_no, String bp_id) {
            this.user_no = user_no;
            this.bp_id = bp_id;
        }


        @Override
        public void run() {
            ArrayList<BookRemark> remarkList = BookInfoFragment.this.getRemarkList(user_no, bp_id);

            if (remarkList != null) {
                if (!(remarkList.size() == 0)) {
                    Message msg = BookInfoFragment.this.handler.obtainMessage();
                    msg.what = 100;
                    msg.obj = remarkList;
                    BookInfoFragment.this.handler.sendMessage(msg);
                } else {
                    Message msg = BookInfoFragment.this.handler.obtainMessage();
                    msg.what = 102;
                    BookInfoFragment.this.handler.sendMessage(msg);
                }
            } else {
                Message msg = BookInfoFragment.this.handler.obtainMessage();
                msg.what = 101;
                BookInfoFragment.this.handler.sendMessage(msg);
            }
        }
    }


    /**
     * Extends the AsyncTask from the project's own util package, used with the same execute,
     * doInBackground and onPostExecute shape as the platform class.
     */
    private class GetBookNumTask extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String user_no = params[0];

            HttpUtil httpUtil = new HttpUtil();
            String resultData = httpUtil.requestByPostEncode(new String[]{"user_no"}, new String[]{user_no}, "http://bookserver.example/api/index.php/book_c/book_getOwnerDetail");

            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a RIGHT reply changes the labels. For example, outdrift_num "3" shows "3本".
            // ERROR is logged and any other outcome is ignored.
            if (!"".equals(result) && result.indexOf("status") != -1) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    if ("RIGHT".equals(jsonObject.getString("status"))) {
                        tv_book_out_drift_amount.setText(jsonObject.getString("outdrift_num") + "本");
                        tv_book_req_drift_amount.setText(jsonObject.getString("needdrift_num") + "本");

                    } else if ("ERROR".equals(jsonObject.getString("status"))) {
                        Log.e("BOOK_NUM", "获取不到出漂和求漂数量");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * fragment. That lets handleMessage change views posted from the worker threads and runnables.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case AssociationConstant.JSON_EXCEPTION:
                    ToastUtil.showShort(context, "请求失败");
                    break;
                // The list in msg.obj is appended after the existing remarks and the adapter is
                // refreshed.
                case 100:
                    ArrayList<BookRemark> temp = (ArrayList<BookRemark>) msg.obj;
                    data.addAll(temp);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 101:
                    ToastUtil.showShort(context, "数据为空");
                    break;
                // Shows the "no comment" label. LeaveMessageTask hides it again after a successful
                // post.
                case 102:
                    has_no_comment.setVisibility(View.VISIBLE);
                    break;
                // msg.obj holds the recommended books. At most three avatars are shown: with 5
                // entries, slots 0 to 2 are filled and the loop stops at i equal to 3. An empty
                // avatar URL falls back to the default image.
                case 1:
                    ArrayList<Book> tempList = (ArrayList<Book>) msg.obj;

                    recommendList.addAll(tempList);

                    if (recommendList.size() > 0) {

                        for (int i = 0; i < recommendList.size(); i++) {

                            //最多显示三个图像
                            if ( i > 2){
                                break;
                            }

                            //设置相应ImageView可见
                            imageViews.get(i).setVisibility(View.VISIBLE);

                            String user_avatar = recommendList.get(i).getUser_avatar();

                            if (user_avatar != null && !"".equals(user_avatar)) {
                                Picasso.with(context).load(user_avatar).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(imageViews.get(i));
                            } else {
                                imageViews.get(i).setImageResource(R.drawable.default_avatar);
                            }
                        }
                    }

                    break;
                // Shows the same "no recommendation" state as init's no-ISBN branch and turns off
                // the row's tap.
                case 3:
                    tv_no_recommend.setVisibility(View.VISIBLE);
                    more_recommend.setVisibility(View.GONE);
                    recommend_more_arrow.setVisibility(View.GONE);
                    rl_more_recommend.setClickable(false);
                    break;
                case AssociationConstant.CHECK_COLLECTION_SUCCEED:       //收藏状态

                    // arg1 of 1 means collected and any other value means not collected. This sets
                    // the starting point for the collection toggle in onClick.
                    is_collect = msg.arg1;
                    if (is_collect == 1) {
                        img_colection.setImageResource(R.drawable.collection_solid);
                        tv_collection.setText("已收藏");
                    } else {
                        img_colection.setImageResource(R.drawable.collection);
                        tv_collection.setText("收藏");
                    }
                    break;
                case AssociationConstant.CHECK_COLLECTION_FAILD:
                    ToastUtil.showShort(context, "服务器错误");
                    break;
                case AssociationConstant.CHECK_COLLECTION_EXCEPTION:
                    ToastUtil.showShort(context, "程序异常");
                    break;

            }
        }

    };

}
