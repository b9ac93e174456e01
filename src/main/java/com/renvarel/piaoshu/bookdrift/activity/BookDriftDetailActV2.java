/*
 * Shows the detail page of one book listing, passed in as a Book extra, and lets the viewer borrow
 * or buy it, collect it, chat with its owner, open related users and leave remarks. onCreate
 * copies the Book into fields in initGetIntent, builds the list header and sets labels in
 * initView, and then init starts four independent background loads: recommended users, remarks,
 * the owner's book counts and the collection state. Worker threads report back through the shared
 * handler, and the AsyncTasks update views in onPostExecute, so all view changes happen on the
 * main thread. The fields filled by initGetIntent are read by initView, onClick and the tasks, so
 * that call must come first.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.renvarel.piaoshu.manage.widget.CertificateDialog;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ Deprecated
public class BookDriftDetailActV2 extends AppCompatActivity implements View.OnClickListener {
    private ImageButton ibtn_title_bar_back;
    private TextView tv_book_drift_detail_time, tv_titlebar_module_name;
    private ImageView img_book_status;
    private ImageView img_book_drift_detail, img_sex;
    private CircleImageView book_drift_detail_portrait;
    private TextView has_no_comment;
    private TextView tv_book_drift_detail_status;
    private TextView tv_book_drift_detail_book;
    private TextView tv_book_drift_detail_isbn;
    private TextView tv_book_drift_detail_author;
    private TextView tv_book_drift_detail_more;
    private TextView tv_book_drift_detail_location;
    private TextView tv_book_drift_detail_username;
    private TextView tv_book_drift_detail_school;
    private TextView book_drift_detail_degree;
    private TextView tv_book_out_drift_amount;
    private TextView tv_book_req_drift_amount;
    private TextView tv_collection;
    private TextView tv_drift_scope;
    private TextView tv_no_recommend;

    private TextView tv_recommend_tips;

    private TextView current_price;
    private TextView price_or_day;
    private TextView tv_period_or_price;
    private TextView more_recommend;

    private LinearLayout book_drift_detail_book_count;
    private RelativeLayout book_drift_detail_bottom_bar;
    private RelativeLayout rl_more_recommend;
    private ListView book_drift_detail_listview;
    private TextView book_drift_detail_btn_borrow;
    private Button book_drift_detail_btn_page;

    private LinearLayout layout_message;
    private LinearLayout layout_collection;
    private LinearLayout layout_personal_chat;
    private EditText edit_leave_message;
    private Button btn_leave_message;

    private ImageView recommend_more_arrow;
    private ImageView img_colection;

    private String isbn;
    private String img_url;
    private String book_name;
    private String from_user_no;
    // Listing status code; initView and onClick switch on values 1 to 6 to pick the status label,
    // the button text and what the button does.
    private int drift_status;
    // Compared only with 0 and 1; it picks the price or period texts and the header title, and in
    // the chat action it decides whether a book card message is also sent.
    private int book_type;
    private String user_name;
    private String drift_time;
    private String book_publisher;
    private String book_author;
    private String time_length;
    private String drift_scope;
    private String school_district;
    String drift_username;
    // 1 when the book is collected and 0 when it is not; set from CHECK_COLLECTION_SUCCEED and
    // flipped on each collection tap.
    private int is_collect;
    private String bp_id;
    // Chat SDK id of the current user; it is compared with from_user_no so that the user cannot
    // borrow, buy or chat with themselves, and it is sent as user_no in the remark and collection
    // requests.
    private String user_no;
    // Chooses between the borrow and sell branches in onClick, and between period text and price
    // text in initView.
    private int fee_type;// 0: borrow, 1: sell
    private String user_avatar;
    private Intent intent;

    private BookCommentAdapter adapter;
    // Remarks shown below the list header; the same list object is held by BookCommentAdapter, so
    // the handler and LeaveMessageTask change it in place and then call notifyDataSetChanged.
    private ArrayList<BookRemark> data = new ArrayList<BookRemark>();
    // Collects every user list received as handler message 1; only its first three entries get an
    // avatar slot.
    private ArrayList<Book> recommendList = new ArrayList<Book>();

    private int is_exsit_good;

    private LayoutInflater inflater;

    private Thread getRemarkThread;

    // The three header avatar slots in display order; index i shows the avatar of recommendList
    // entry i.
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private ImageView img_first, img_second, img_third;

    private LinearLayout pub_leave_message;
    private ImageView show_bottom_bar;

    private Book book;
    // Intent extra key for the Book; callers must supply it, because initGetIntent dereferences
    // the extra at once.
    public static final String GET_BOOK = "book";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_drift_detail2);
        // Order matters: initView reads the fields set here, and init touches views found in
        // initView, so the three calls cannot be reordered.
        initGetIntent();
        initView();
        init();
    }

    private void initGetIntent() {
        // Every listing value is copied into a field once; later changes to the Book are not
        // reflected in these copies, although some code reads the Book directly for prices and
        // gender.
        book = (Book) getIntent().getSerializableExtra(GET_BOOK);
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
        // The current user's id comes from the chat SDK, not from the Book, so it differs from
        // from_user_no unless the viewer owns the listing.
        user_no = HXSDKHelper.getInstance().getHXId();
        // Display name of the current user from local preferences, with a fixed default string
        // when none is stored; it is sent along with each new remark.
        user_name = new UserInfoSharedPreferences(this).getUserInfoFromLocalPreference("Z75eK3Adpm", "\u4f5a\u540d");
    }

    private void init() {
        // Recommended users are looked up by ISBN, so a null or empty ISBN skips the lookup and
        // shows the same empty state as handler message 3, with the row made unclickable.
        if (isbn != null && !"".equals(isbn)) {
            // The handler's cases 1 and 3 are the ones that fill the avatar row or show its empty
            // state.
            new Thread(new RecommendUserRunnable(0, handler, user_no, isbn)).start();
        } else {
            tv_no_recommend.setVisibility(View.VISIBLE);
            more_recommend.setVisibility(View.GONE);
            recommend_more_arrow.setVisibility(View.GONE);
            rl_more_recommend.setClickable(false);
        }
        // The remark thread, book count task and collection check run at the same time, and their
        // results can reach the UI in any order.
        new GetRemarkThread(user_no, bp_id).start();
        // Counts are fetched for the listing owner, not for the viewer.
        new GetBookNumTask().execute(from_user_no);
        // The collection check reports through the handler's CHECK_COLLECTION cases, which set
        // is_collect and the collection icon and text.
        new Thread(new CheckCollectionRunnable(handler, "1", bp_id, "")).start();
    }

    private void initView() {
        ibtn_title_bar_back = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
        tv_titlebar_module_name = (TextView) findViewById(R.id.tv_titlebar_module_name);

        book_drift_detail_listview = (ListView) findViewById(R.id.book_drift_detail_listview);

        layout_message = (LinearLayout) findViewById(R.id.layout_message);
        layout_message.setOnClickListener(this);

        layout_collection = (LinearLayout) findViewById(R.id.layout_collection);
        layout_collection.setOnClickListener(this);
        tv_collection = (TextView) findViewById(R.id.tv_collection);

        layout_personal_chat = (LinearLayout) findViewById(R.id.layout_personal_chat);
        layout_personal_chat.setOnClickListener(this);

        edit_leave_message = (EditText) findViewById(R.id.edit_leave_message);
        btn_leave_message = (Button) findViewById(R.id.leave_message_commit);
        btn_leave_message.setOnClickListener(this);

        show_bottom_bar = (ImageView) findViewById(R.id.show_bottom_bar);
        show_bottom_bar.setOnClickListener(this);

        pub_leave_message = (LinearLayout) findViewById(R.id.publish_leave_message);

        img_colection = (ImageView) findViewById(R.id.img_colection);
        book_drift_detail_btn_borrow = (TextView) findViewById(R.id.book_drift_detail_btn_borrow);
        book_drift_detail_btn_borrow.setOnClickListener(this);
        book_drift_detail_bottom_bar = (RelativeLayout) findViewById(R.id.book_drift_detail_bottom_bar);
        ibtn_title_bar_back.setOnClickListener(this);

        inflater = LayoutInflater.from(this);
        // The header is inflated with no parent, so every header view below is found on this view
        // rather than through the activity's findViewById.
        View view = inflater.inflate(R.layout.book_drift_detail_header2, null);
        tv_book_drift_detail_time = (TextView) view.findViewById(R.id.tv_book_drift_detail_time);

        img_book_status = (ImageView) view.findViewById(R.id.img_book_borrow_or_buy);
        img_book_drift_detail = (ImageView) view.findViewById(R.id.img_book_drift_detail);
        tv_book_drift_detail_status = (TextView) view.findViewById(R.id.tv_book_drift_detail_status);
        tv_book_drift_detail_book = (TextView) view.findViewById(R.id.tv_book_drift_detail_book);
        tv_book_drift_detail_isbn = (TextView) view.findViewById(R.id.tv_book_drift_detail_isbn);
        tv_book_drift_detail_author = (TextView) view.findViewById(R.id.tv_book_drift_detail_author);
        recommend_more_arrow = (ImageView) view.findViewById(R.id.recommend_more_arrow);
        tv_book_drift_detail_more = (TextView) view.findViewById(R.id.tv_book_drift_detail_more);
        tv_book_drift_detail_more.setOnClickListener(this);

        book_drift_detail_degree = (TextView) view.findViewById(R.id.book_drift_detail_degree);
        has_no_comment = (TextView) view.findViewById(R.id.has_no_comment);

        tv_book_drift_detail_location = (TextView) view.findViewById(R.id.tv_book_drift_detail_location);

        book_drift_detail_portrait = (CircleImageView) view.findViewById(R.id.book_drift_detail_portrait);

        tv_book_drift_detail_username = (TextView) view.findViewById(R.id.tv_book_drift_detail_username);

        tv_book_drift_detail_school = (TextView) view.findViewById(R.id.tv_book_drift_detail_school);

        tv_book_out_drift_amount = (TextView) view.findViewById(R.id.tv_book_out_drift_amount);
        tv_book_req_drift_amount = (TextView) view.findViewById(R.id.tv_book_req_drift_amount);

        book_drift_detail_book_count = (LinearLayout) view.findViewById(R.id.book_drift_detail_book_count);
        book_drift_detail_btn_page = (Button) view.findViewById(R.id.book_drift_detail_btn_page);

        tv_no_recommend = (TextView) view.findViewById(R.id.tv_no_recommend);
        more_recommend = (TextView) view.findViewById(R.id.more_recommend_user);
        img_first = (ImageView) view.findViewById(R.id.avatar_first);
        img_second = (ImageView) view.findViewById(R.id.avatar_second);
        img_third = (ImageView) view.findViewById(R.id.avatar_third);
        rl_more_recommend = (RelativeLayout) view.findViewById(R.id.rl_more_recommend);

        current_price = (TextView) view.findViewById(R.id.current_price);
        price_or_day = (TextView) view.findViewById(R.id.price_or_day);
        tv_period_or_price = (TextView) view.findViewById(R.id.period_or_price);
        tv_drift_scope = (TextView) view.findViewById(R.id.drift_scope);

        img_sex = (ImageView) view.findViewById(R.id.user_sex);

        tv_recommend_tips = (TextView) view.findViewById(R.id.tv_recommend_tips);
        rl_more_recommend.setOnClickListener(this);

        imageViews.add(img_first);
        imageViews.add(img_second);
        imageViews.add(img_third);

        book_drift_detail_btn_page.setOnClickListener(this);

        // The header is added before setAdapter, since older ListView versions reject
        // addHeaderView after an adapter is set; it also shifts every item position by one.
        book_drift_detail_listview.addHeaderView(view);

        // The adapter wraps the same data list that the handler and LeaveMessageTask change, which
        // is how remarks appear without a new adapter.
        adapter = new BookCommentAdapter(this, data, from_user_no);
        book_drift_detail_listview.setAdapter(adapter);

        book_drift_detail_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position == 0) {
                    return;
                }
                // Positions count the header, so a tap on the first remark arrives as position 1
                // and reads data index 0.
                BookRemark remark = data.get(position - 1);
                String recomark_user_no = remark.getUserNo();
                String remark_user_name = remark.getUserName();
                Intent intent = new Intent(BookDriftDetailActV2.this, OthersInfoActivity.class);
                intent.putExtra("user_no", recomark_user_no);
                intent.putExtra("user_nick", remark_user_name);
                startActivity(intent);
            }

        });

        // For book_type 1 with status 4 the action button is hidden here; the status switch below
        // may still change its text, but it stays hidden.
        if (book_type == 1 && drift_status == 4) {
            book_drift_detail_btn_borrow.setVisibility(View.GONE);
        }

        // Chooses the middle line of the header. For book_type 0 and fee_type 0 it shows
        // time_length with a unit suffix; for a book type 0 sale it shows the current price in red
        // and the original price with a strike-through, for example original price 30 shows as a
        // currency sign, 30 and a suffix, crossed out.
        if (book_type == 0) {
            if (fee_type == 0) {
                tv_period_or_price.setText("\u6f02\u6d41\u5468\u671f: ");
                price_or_day.setText(time_length + "\u5929");
                tv_drift_scope.setText("\u6f02\u6d41\u8303\u56f4: ");
                price_or_day.setTextColor(getResources().getColor(R.color.book_comment_identity_blue));
            } else {
                current_price.setVisibility(View.VISIBLE);
                current_price.setText("\uffe5" + book.getBookCurrentPrice());
                tv_period_or_price.setText("\u539f\u4ef7: ");
                price_or_day.setText("\uffe5" + book.getBookOriginalPrice() + "\u5143");
                price_or_day.setPaintFlags(price_or_day.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tv_drift_scope.setText("\u6f02\u6d41\u8303\u56f4: ");
                current_price.setTextColor(getResources().getColor(R.color.reb));
            }
        } else if (book_type == 1) {
            // For book_type 1, fee_type 1 shows a single current price, while any other fee_type
            // shows the period read from the Book rather than from the time_length field.
            if (fee_type == 1) {
                tv_period_or_price.setText("\u6c42\u552e\u4ef7\u683c: ");
                price_or_day.setText("\uffe5" + book.getBookCurrentPrice() + "\u5143");
                tv_drift_scope.setText("\u6c42\u552e\u8303\u56f4: ");
                price_or_day.setTextColor(getResources().getColor(R.color.reb));
            } else {
                tv_period_or_price.setText("\u6c42\u501f\u5468\u671f: ");
                price_or_day.setText(book.getTimeLength() + "\u5929");
                tv_drift_scope.setText("\u6c42\u501f\u8303\u56f4: ");
                price_or_day.setTextColor(getResources().getColor(R.color.blue));
                current_price.setTextColor(getResources().getColor(R.color.book_comment_identity_blue));
            }
        }

        // fee_type 0 gets the borrow icon and any other value gets the buy icon; a drift_status
        // outside the listed cases leaves the status label and button text as the layout defines
        // them.
        if (fee_type == 0) {
            img_book_status.setImageResource(R.drawable.book_drift_detail_borrow1);
            switch (drift_status) {
            case 1:
                tv_book_drift_detail_status.setText("\u53ef\u501f");
                book_drift_detail_btn_borrow.setText("\u501f\u5165");
                break;
            case 2:
            case 3:
            case 4:
                if (book_type == 1) {
                    tv_book_drift_detail_status.setText("\u6c42\u501f");
                    book_drift_detail_btn_borrow.setText("\u5e2e\u5e2e\u4ed6");
                } else {
                    tv_book_drift_detail_status.setText("\u53ef\u9884\u7ea6");
                    book_drift_detail_btn_borrow.setText("\u9884\u7ea6");
                }
                break;
            case 5:
                tv_book_drift_detail_status.setText("\u6c42\u501f");
                book_drift_detail_btn_borrow.setText("\u5e2e\u5e2e\u4ed6");
                break;
            case 6:
                tv_book_drift_detail_status.setText("\u53ef\u9884\u7ea6");
                book_drift_detail_btn_borrow.setText("\u9884\u7ea6");
                break;
            }
        } else {
            img_book_status.setImageResource(R.drawable.book_drift_detail_buy);
            switch (drift_status) {
            case 1:
                tv_book_drift_detail_status.setText("\u53ef\u4e70");
                book_drift_detail_btn_borrow.setText("\u4e70\u5165");
                break;
            case 2:
                // Status 2 or 3 on the sell side hides the action button, so onClick never
                // receives those statuses from this button for a sale.
                tv_book_drift_detail_status.setText("\u4ea4\u6613\u4e2d");
                book_drift_detail_btn_borrow.setVisibility(View.GONE);
                break;
            case 3:
                tv_book_drift_detail_status.setText("\u5df2\u4ea4\u6613");
                book_drift_detail_btn_borrow.setVisibility(View.GONE);
                break;
            case 4:
                if (book_type == 1) {
                    tv_book_drift_detail_status.setText("\u6c42\u552e");
                    book_drift_detail_btn_borrow.setText("\u5e2e\u5e2e\u4ed6");
                } else {
                    tv_book_drift_detail_status.setText("\u53ef\u9884\u7ea6");
                    book_drift_detail_btn_borrow.setText("\u9884\u7ea6");
                }
                break;
            case 5:
                tv_book_drift_detail_status.setText("\u6c42\u552e");
                book_drift_detail_btn_borrow.setText("\u5e2e\u5e2e\u4ed6");
                break;
            }
        }

        // drift_time is parsed as epoch milliseconds, so a non-numeric string throws
        // NumberFormatException here, while null or empty leaves the layout's text in place.
        if (drift_time != null && !"".equals(drift_time)) {
            long driftTimeMillis = Long.parseLong(drift_time);
            tv_book_drift_detail_time.setText(DateUtils.getTimestampString(new Date(driftTimeMillis)));
        }
        if (img_url != null && !"".equals(img_url)) {
            Picasso.with(BookDriftDetailActV2.this).load(img_url).placeholder(R.drawable.book_default)
                    .error(R.drawable.book_default).into(img_book_drift_detail);
        }

        // The avatar uses the book placeholder while loading but the avatar image on error.
        if (user_avatar != null && !"".equals(user_avatar)) {
            Picasso.with(BookDriftDetailActV2.this).load(user_avatar).placeholder(R.drawable.book_default)
                    .error(R.drawable.default_avatar).into(book_drift_detail_portrait);
        }

        // The full-size viewer gets img_url unchanged, even when it is null or empty.
        img_book_drift_detail.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(BookDriftDetailActV2.this, ShowBigImageV2.class);
                intent.putExtra("url", img_url);
                startActivity(intent);
            }
        });

        tv_book_drift_detail_book.setText(book_name);
        tv_book_drift_detail_isbn.setText("ISBN:" + isbn);
        // The author line joins author and publisher with a separator, and sendText later reads
        // this exact text back from the view.
        tv_book_drift_detail_author.setText(book_author + " | " + book_publisher);
        tv_book_drift_detail_location.setText(drift_scope);
        tv_book_drift_detail_location.setTextColor(getResources().getColor(R.color.book_comment_identity_blue));
        tv_book_drift_detail_username.setText("\u4e66\u4e3b:" + drift_username);
        tv_book_drift_detail_school.setText(school_district);

        String book_new_old = book.getNew_old();
        book_drift_detail_degree.setText(book_new_old);

        // The related-users title depends only on book_type: 1 selects one fixed label and any
        // other value selects the second.
        if (book_type == 1) {
            tv_recommend_tips.setText("\u63a8\u8350\u7528\u6237");
        } else {
            tv_recommend_tips.setText("\u76f8\u5173\u7528\u6237");
        }

        // Only an exact match with the fixed gender string selects the girl icon; any other value,
        // null included, gets the other icon.
        if ("\u5973".equals(book.getUserGender())) {
            img_sex.setImageResource(R.drawable.ic_sex_girl);
        } else {
            img_sex.setImageResource(R.drawable.ic_sex_boy);
        }
    }

    @Override
    public void onClick(View v) {
        // The input manager is fetched on every click, though only the remark cases use it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
        case R.id.ibtn_title_bar_back:
            finish();
            break;
        case R.id.layout_collection:
            // is_collect flips when the task starts, not when it finishes, so a second tap sends
            // the opposite request even if the first has not returned. It stays 0 until a
            // CHECK_COLLECTION_SUCCEED message arrives, so an early tap sends the "1" request.
            if (is_collect == 0) {
                // The third argument is the value is_collect takes after the tap, and the views
                // passed in let the task update the icon and text itself.
                new CollectionTask(this, tv_collection, img_colection).execute(user_no, bp_id, "1", isbn, "1");
                is_collect = 1;
            } else {
                new CollectionTask(this, tv_collection, img_colection).execute(user_no, bp_id, "0", isbn, "1");
                is_collect = 0;
            }
            break;
        case R.id.layout_message:
            // Shows the remark panel and toggles the soft keyboard, then moves focus to the text
            // field so that typing goes there.
            pub_leave_message.setVisibility(View.VISIBLE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            edit_leave_message.setFocusable(true);
            edit_leave_message.requestFocus();
            break;
        case R.id.layout_personal_chat:
            // from_user_no must be non-null here, since equals is called on it.
            if (!from_user_no.equals(user_no)) {
                Intent intent = new Intent(BookDriftDetailActV2.this, ChatActivity.class);
                intent.putExtra("userId", from_user_no);
                intent.putExtra("userNick", drift_username);
                startActivity(intent);
                // The book card message is sent only for book_type 0, after the chat screen has
                // been started.
                if (book_type == 0) {
                    sendText(book.getBookName(), from_user_no);
                }
            } else {
                ToastUtil.showShort(BookDriftDetailActV2.this, "\u4e0d\u80fd\u4e0e\u81ea\u5df1\u804a\u5929");
            }
            break;
        case R.id.book_drift_detail_btn_borrow:
            // Borrow side: status 1 asks for confirmation and then sends OperateBookTask with
            // status 2; statuses 2, 3, 4 and 6 open a chat; status 5 opens the release screen
            // aimed at this listing.
            if (fee_type == 0) {// borrow
                switch (drift_status) {
                case 1:
                    // chkVerifi gates the borrow: a user who does not pass it sees
                    // CertificateDialog instead of the confirmation.
                    if (PiaoshuApplication.getInstance().chkVerifi(BookDriftDetailActV2.this)) {
                        if (!user_no.equals(from_user_no)) {
                            MessageDialog dialog = new MessageDialog(BookDriftDetailActV2.this);
                            dialog.setDialogTitle("\u63d0\u793a");
                            dialog.setDialogMessage("\u786e\u5b9a\u501f\u5165\u8be5\u672c\u4e66?");
                            dialog.setDialogMessageDetail("*\u501f\u4e66\u4e0e\u8fd8\u4e66\u7684\u8fc7\u7a0b\u4e2d\uff0c\u501f\u4e66\u8005\u9700\u8981\u4e3b\u52a8\u53d6\u4e66\u4e0e\u8fd8\u4e66\u3002");
                            dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

                                @Override
                                public void onClick() {
                                    // The id is read again from the chat SDK when the dialog is
                                    // confirmed, instead of using the user_no field; the literal 2
                                    // is sent as drift_status.
                                    new OperateBookTask().execute(HXSDKHelper.getInstance().getHXId(), bp_id, "2");
                                }
                            });
                            dialog.showDialog();

                        } else {
                            ToastUtil.showShort(BookDriftDetailActV2.this, "\u8fd9\u672c\u4e66\u662f\u60a8\u81ea\u5df1\u7684");
                        }
                    } else {
                        CertificateDialog dialog = new CertificateDialog(BookDriftDetailActV2.this);
                        dialog.showDialog();
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                    if (!from_user_no.equals(user_no)) {
                        Intent intent = new Intent(BookDriftDetailActV2.this, ChatActivity.class);
                        intent.putExtra("userId", from_user_no);
                        intent.putExtra("userNick", drift_username);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort(BookDriftDetailActV2.this, "\u4e0d\u80fd\u4e0e\u81ea\u5df1\u804a\u5929");
                    }
                    break;
                case 5:
                    if (!from_user_no.equals(user_no)) {
                        // Opens the release screen with this listing as its target, passing the
                        // ISBN, the listing id, the owner and the scope, so that the user can
                        // offer a book in answer to it.
                        Intent intent = new Intent(BookDriftDetailActV2.this, BookReleaseActivity.class);
                        intent.putExtra("book_isbn", isbn);
                        intent.putExtra("book_from", "need");
                        intent.putExtra("book_type", "0");
                        intent.putExtra("to_bp_id", bp_id);
                        intent.putExtra("to_user_no", from_user_no);
                        intent.putExtra("drift_scope", book.getDriftScope());
                        Log.e("\u5730\u5740\u8303\u56f4", "" + book.getDriftScope());
                        if(fee_type == 0){
                        intent.putExtra("fee_type", "0");
                        intent.putExtra("time_length", book.getTimeLength());
                        }else {
                            intent.putExtra("fee_type", "1");
                            intent.putExtra("current_price", book.getBookCurrentPrice());
                        }
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort(BookDriftDetailActV2.this, "\u8fd9\u672c\u4e66\u662f\u60a8\u7684\u6c42\u6f02");
                    }
                    break;
                }
            } else if (fee_type == 1) {// sell
                switch (drift_status) {
                case 1:
                    if (PiaoshuApplication.getInstance().chkVerifi(BookDriftDetailActV2.this)) {
                        if (!user_no.equals(from_user_no)) {
                            MessageDialog dialog = new MessageDialog(BookDriftDetailActV2.this);
                            dialog.setDialogTitle("\u63d0\u793a");
                            dialog.setDialogMessage("\u786e\u5b9a\u4e70\u5165\u8be5\u672c\u4e66?");
                            dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

                                @Override
                                public void onClick() {
                                    // Buying posts the same request as borrowing, with the same
                                    // status value 2; the fee type is not sent.
                                    new OperateBookTask().execute(HXSDKHelper.getInstance().getHXId(), bp_id, "2");
                                }
                            });
                            dialog.showDialog();
                        } else {
                            ToastUtil.showShort(BookDriftDetailActV2.this, "\u8fd9\u672c\u4e66\u662f\u60a8\u81ea\u5df1\u7684");
                        }
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                    if (!from_user_no.equals(user_no)) {
                        Intent intent = new Intent(BookDriftDetailActV2.this, ChatActivity.class);
                        intent.putExtra("userId", from_user_no);
                        intent.putExtra("userNick", drift_username);
                        startActivity(intent);
                        // Unlike the chat button, this path sends the book card for every
                        // book_type.
                        sendText(book.getBookName(), from_user_no);
                    } else {
                        ToastUtil.showShort(BookDriftDetailActV2.this, "\u4e0d\u80fd\u4e0e\u81ea\u5df1\u804a\u5929");
                    }
                    break;
                case 5:
                    if (!from_user_no.equals(user_no)) {
                        Intent intent = new Intent(BookDriftDetailActV2.this, BookReleaseActivity.class);
                        intent.putExtra("book_isbn", isbn);
                        intent.putExtra("book_from", "need");
                        intent.putExtra("book_type", "0");
                        intent.putExtra("to_bp_id", bp_id);
                        intent.putExtra("to_user_no", from_user_no);
                        intent.putExtra("drift_scope", book.getDriftScope());
                        if(fee_type == 0){
                        intent.putExtra("fee_type", "0");
                        intent.putExtra("time_length", book.getTimeLength());
                        }else {
                            intent.putExtra("fee_type", "1");
                            intent.putExtra("current_price", book.getBookCurrentPrice());
                        }
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort(BookDriftDetailActV2.this, "\u4e0d\u80fd\u4e0e\u81ea\u5df1\u804a\u5929");
                    }
                    break;
                }
            }
            break;
        case R.id.show_bottom_bar:
            // Hides the remark panel and the keyboard without clearing the typed text, so
            // reopening the panel shows it again.
            pub_leave_message.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(edit_leave_message.getWindowToken(), 0);
            break;
        case R.id.leave_message_commit:
            // toString never returns null, so only the empty check after trim matters; a remark
            // made only of spaces is rejected.
            String remerak_content = edit_leave_message.getText().toString().trim();
            if (remerak_content != null && !"".equals(remerak_content)) {
                // The six strings must stay in this order, because doInBackground reads them by
                // index as user_no, user_name, from_user_no, bp_id, bd_sn and the remark.
                new LeaveMessageTask(adapter, data, remerak_content).execute(user_no, user_name, from_user_no, bp_id,
                        Util.get20RandomDigital(user_no), remerak_content);
                // The panel is closed and the field cleared as soon as the request starts, before
                // the server replies.
                pub_leave_message.setVisibility(View.GONE);
                edit_leave_message.clearFocus();
                imm.hideSoftInputFromWindow(edit_leave_message.getWindowToken(), 0);
                edit_leave_message.setText("");

            } else {
                ToastUtil.showShort(BookDriftDetailActV2.this, "\u8bf7\u8f93\u5165\u4f60\u7684\u7559\u8a00");
            }
            break;
        case R.id.tv_book_drift_detail_more:
            // fee_type travels here as an int extra, while the release screen receives it as a
            // String.
            Intent intent = new Intent(BookDriftDetailActV2.this, BookMoreDetailAct.class);
            intent.putExtra("user_no", user_no);
            intent.putExtra("book_isbn", isbn);
            intent.putExtra("fee_type", fee_type);
            startActivity(intent);
            break;
        case R.id.book_drift_detail_btn_page:
            Intent pageIntent = new Intent(BookDriftDetailActV2.this, OthersInfoActivity.class);
            pageIntent.putExtra("user_no", from_user_no);
            pageIntent.putExtra("user_nick", drift_username);
            startActivity(pageIntent);
            break;
        case R.id.rl_more_recommend:
            // The recommendation list screen gets the ISBN and cover image, not the user list
            // already loaded here.
            Intent intentRe = new Intent(BookDriftDetailActV2.this, UserRecommendAct.class);
            intentRe.putExtra("book_isbn", isbn);
            intentRe.putExtra("book_image", img_url);
            startActivity(intentRe);
            break;
        }
    }

    // Built while the activity is constructed on the main thread, so it is bound to the main
    // Looper and all message handling below can touch views.
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case AssociationConstant.JSON_EXCEPTION:
                ToastUtil.showShort(BookDriftDetailActV2.this, "\u8bf7\u6c42\u5931\u8d25");
                break;
            case 100:
                // Message 100 comes from GetRemarkThread with a non-empty list; the remarks are
                // appended, so a second load would add duplicates after the first.
                ArrayList<BookRemark> temp = (ArrayList<BookRemark>) msg.obj;
                data.addAll(temp);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 101:
                // Message 101 covers a reply without a status or an ERROR status; on ERROR,
                // getRemarkList still returns an empty list, so message 102 follows and both the
                // toast and the no-comment label appear.
                ToastUtil.showShort(BookDriftDetailActV2.this, "\u6570\u636e\u4e3a\u7a7a");
                break;
            case 102:
                has_no_comment.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The received users are appended to recommendList and the first three get
                // avatars; with five users, slots 0 to 2 are filled and the loop stops at i equal
                // to 3.
                ArrayList<Book> tempList = (ArrayList<Book>) msg.obj;
                recommendList.addAll(tempList);
                if (recommendList.size() > 0) {
                    for (int i = 0; i < recommendList.size(); i++) {
                        // only three avatar slots
                        if (i > 2) {
                            break;
                        }
                        imageViews.get(i).setVisibility(View.VISIBLE);
                        String user_avatar = recommendList.get(i).getUser_avatar();
                        // An empty or null avatar URL gets the default image directly instead of a
                        // Picasso load.
                        if (user_avatar != null && !"".equals(user_avatar)) {
                            Picasso.with(BookDriftDetailActV2.this).load(user_avatar)
                                    .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
                                    .into(imageViews.get(i));
                        } else {
                            imageViews.get(i).setImageResource(R.drawable.default_avatar);
                        }
                    }
                }
                break;
            case 3:
                tv_no_recommend.setVisibility(View.VISIBLE);
                more_recommend.setVisibility(View.GONE);
                recommend_more_arrow.setVisibility(View.GONE);
                rl_more_recommend.setClickable(false);
                break;
            // collection state
            case AssociationConstant.CHECK_COLLECTION_SUCCEED:
                // arg1 carries the collection state; any value other than 1 shows the uncollected
                // icon and text.
                is_collect = msg.arg1;
                if (is_collect == 1) {
                    img_colection.setImageResource((R.drawable.collection_solid));
                    tv_collection.setText("\u5df2\u6536\u85cf");
                } else {
                    img_colection.setImageResource(R.drawable.collection);
                    tv_collection.setText("\u6536\u85cf");
                }
                break;
            case AssociationConstant.CHECK_COLLECTION_FAILD:
                ToastUtil.showShort(BookDriftDetailActV2.this, "\u670d\u52a1\u5668\u9519\u8bef");
                break;
            case AssociationConstant.CHECK_COLLECTION_EXCEPTION:
                ToastUtil.showShort(BookDriftDetailActV2.this, "\u7a0b\u5e8f\u5f02\u5e38");
                break;
            }
        }
    };

    private void setRecommendUserAvatar() {

    }

    // Sends a chat text message with custom attributes that describe the book; nothing is sent
    // when the content is empty, and a null content would throw at length().
    private void sendText(String content, String user_no) {

        if (content.length() > 0) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            EMTextMessageBody txtBody = new EMTextMessageBody(content);
            message.addBody(txtBody);
            message.setTo(user_no);
            // The notice_type attribute tags the message as a book card, and the other attributes
            // carry the author line, a fixed greeting, the ISBN with its prefix and the cover URL.
            message.setAttribute("notice_type", "book_tips_local");
            // The author text is read from the header view, so this only works after initView has
            // run.
            message.setAttribute("publish_author", tv_book_drift_detail_author.getText().toString().trim());
            message.setAttribute("body", "\u4f60\u597d\u8bf7\u95ee\u8fd9\u672c\u4e66\u8fd8\u6709\u5417\uff1f");
            // Null ISBN and image values become empty strings so that every attribute is always a
            // non-null String.
            message.setAttribute("book_isbn", "ISBN:" + (isbn == null ? "" : isbn));
            String url = img_url == null ? "" : img_url;
            message.setAttribute("img_url", url);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

    // Runs on the worker thread and blocks on a POST for the remarks of bp_id. It returns null
    // when the reply is empty or has no status text, and otherwise a list that may be empty; it
    // also posts 101 or JSON_EXCEPTION to the handler itself.
    private ArrayList getRemarkList(String user_no, String bp_id) {
        String resultData;
        ArrayList<BookRemark> mBookRemarkList = null;
        HttpUtil httputil = new HttpUtil();
        resultData = httputil.requestByPostEncode(new String[] { "user_no", "bp_id" }, new String[] { user_no, bp_id },
                "https://bookshare.example/app1/index.php/book_c/book_getRemarkV3");
        // The reply only has to contain the word status somewhere before it is parsed as JSON.
        if (!resultData.equals("") && (resultData.indexOf("status") != -1)) {
            mBookRemarkList = new ArrayList<BookRemark>();
            try {
                JSONObject jsonObject = new JSONObject(resultData);
                if ("RIGHT".equals(jsonObject.getString("status"))) {
                    if (jsonObject.has("list")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // opt returns Object, so a list entry that is not a JSON object
                                // fails the cast here.
                                JSONObject object = (JSONObject) jsonArray.opt(i);
                                BookRemark bookRemark = new BookRemark();
                                // Entries with an empty remark are skipped. A missing key throws
                                // JSONException, which ends the loop, and the entries already
                                // added are still returned after the catch, so the thread may post
                                // 100 with a partial list.
                                if (!"".equals(object.getString("driftbook_remark"))) {
                                    // The image URL is read only for message type 1, so other
                                    // entries may lack the driftbook_img_url key without error.
                                    if ("1".equals(object.getString("msg_type"))) {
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
                            // A RIGHT reply returns here even when the list is empty, which the
                            // thread turns into message 102.
                            return mBookRemarkList;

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

    // Wraps getRemarkList and turns its result into one message: 100 with a non-empty list, 102
    // for an empty list, or 101 for null.
    private class GetRemarkThread extends Thread {
        private String user_no;
        private String bp_id;

        public GetRemarkThread(String user_no, String bp_id) {
            this.user_no = user_no;
            this.bp_id = bp_id;
        }

        @Override
        public void run() {
            ArrayList<BookRemark> remarkList = getRemarkList(user_no, bp_id);
            if (remarkList != null) {
                if (remarkList.size() != 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 100;
                    msg.obj = remarkList;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 102;
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = handler.obtainMessage();
                msg.what = 101;
                handler.sendMessage(msg);
            }
        }

    }

    // The fully qualified android.os.AsyncTask is used because the simple name AsyncTask is
    // imported from another package.
    private class LeaveMessageTask extends android.os.AsyncTask<String, String, String> {

        private BaseAdapter adapter;
        private ArrayList<BookRemark> mRemarkList;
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

            String user_no = params[0];
            String user_name = params[1];
            String from_user_no = params[2];
            String bp_id = params[3];
            String bd_sn = params[4];
            String driftbook_remark = params[5];

            String resultData;
            HttpUtil httputil = new HttpUtil();
            // Posts the new remark; the reply string is passed to onPostExecute unchanged,
            // including an empty one.
            resultData = httputil.requestByPostEncode(
                    new String[] { "user_no", "user_name", "from_user_no", "bp_id", "bd_sn", "driftbook_remark" },
                    new String[] { user_no, user_name, from_user_no, bp_id, bd_sn, driftbook_remark },
                    "https://bookshare.example/app1/index.php/book_c/book_doRemarkV3");
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The local copy of the remark uses the profile stored on the device, so it shows
            // immediately without fetching the server's version.
            UserInfoSharedPreferences sp = new UserInfoSharedPreferences(BookDriftDetailActV2.this);
            String user_name = sp.getUserInfoFromLocalPreference("Z75eK3Adpm", "\u4f5a\u540d");
            String user_school = sp.getUserInfoFromLocalPreference("mDLoTeiZHz", "\u5b66\u6821");
            String user_avatar = sp.getUserInfoFromLocalPreference("fg4dhfgj96r", "");
            sp.getUserInfoFromLocalPreference("21F76EoHv5tKWSMW", "0");
            long temp_publish_time = System.currentTimeMillis();
            // The publish time is stored as a string of epoch milliseconds, the same form as
            // drift_time on the listing.
            String publish_time = String.valueOf(temp_publish_time);

            if (!result.equals("") && (result.indexOf("status") != -1)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("RIGHT".equals(jsonObject.getString("status"))) {
                        // show the new remark at the top without reloading
                        BookRemark remark = new BookRemark();
                        remark.setSchoolDistrict(user_school);
                        remark.setUserName(user_name);
                        remark.setUserAvatar(user_avatar);
                        remark.setDriftBookRremark(remark_content);
                        remark.setDriftTime(publish_time);
                        remark.setMsgType("2");
                        remark.setUserNo(user_no);
                        // user_no here is the activity field, since the local of that name exists
                        // only inside doInBackground; the remark goes to index 0 so it appears
                        // first under the header, and it is added only after a RIGHT reply.
                        mRemarkList.add(0, remark);
                        // The no-comment label is hidden because the list now has at least one
                        // entry.
                        has_no_comment.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showShort(BookDriftDetailActV2.this, "\u8bc4\u8bba\u6210\u529f");
                    } else if ("ERROR".equals(jsonObject.getString("status"))) {
                        ToastUtil.showLong(BookDriftDetailActV2.this, "\u8bc4\u8bba\u5931\u8d25\uff01");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BookDriftDetailActV2.this, "\u64cd\u4f5c\u5931\u8d25,\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BookDriftDetailActV2.this, "\u670d\u52a1\u5668\u5f02\u5e38,\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Posts a status change for the listing and, on success, closes the page. The three params are
    // user_no, bp_id and drift_status, in that order.
    private class OperateBookTask extends android.os.AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String user_no = params[0];
            String bp_id = params[1];
            String drift_status = params[2];

            String resultData;
            HttpUtil httputil = new HttpUtil();
            resultData = httputil.requestByPostEncode(new String[] { "user_no", "bp_id", "drift_status" },
                    new String[] { user_no, bp_id, drift_status },
                    "https://bookshare.example/app1/index.php/book_c/book_operateProductV3");
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equals("") && (result.indexOf("status") != -1)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("RIGHT".equals(jsonObject.getString("status"))) {
                        boolean flag = false;
                        // bp_id here is the activity field; a RIGHT reply counts as success only
                        // when it echoes the same listing id, and otherwise the raw reply text is
                        // shown as a toast.
                        if (bp_id.equals(jsonObject.getString("bp_id"))) {
                            flag = true;
                        }
                        if (flag) {
                            Toast.makeText(BookDriftDetailActV2.this, "\u64cd\u4f5c\u6210\u529f", Toast.LENGTH_SHORT).show();
                            // finish() runs right after the toast, so the page closes on success.
                            finish();
                        } else {
                            Toast.makeText(BookDriftDetailActV2.this, result, Toast.LENGTH_SHORT).show();
                        }

                    } else if ("INVALID".equals(jsonObject.getString("status"))) {
                        Toast.makeText(BookDriftDetailActV2.this, "\u64cd\u4f5c\u65e0\u6548", Toast.LENGTH_SHORT).show();
                    } else if ("NOTCURRENCY".equals(jsonObject.getString("status"))) {
                        ToastUtil.showLong(BookDriftDetailActV2.this, "\u60a8\u7684\u4e66\u5e01\u4e0d\u591f\u54e6\uff0c\u8d76\u5feb\u53d1\u5e03\u51e0\u672c\u4e66\u5427~");
                    } else if ("NOTCASH".equals(jsonObject.getString("status"))) {
                        MessageDialog dialog = new MessageDialog(BookDriftDetailActV2.this);
                        dialog.setDialogMessage("\u60a8\u7684\u94b1\u5305\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u524d\u5f80\u5145\u503c\uff1f");
                        // Confirming the balance dialog opens BookCashActivity, and the page stays
                        // open.
                        dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

                            @Override
                            public void onClick() {
                                startActivity(new Intent(BookDriftDetailActV2.this, BookCashActivity.class));
                            }
                        });
                        dialog.setDialogTitle("\u63d0\u793a");
                        dialog.showDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BookDriftDetailActV2.this, "\u64cd\u4f5c\u5931\u8d25,\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BookDriftDetailActV2.this, "\u64cd\u4f5c\u5931\u8d25,\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Loads the owner's counts of listed and requested books into the header; it extends the
    // imported AsyncTask, not android.os.AsyncTask.
    private class GetBookNumTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The only param is the owner id that init passes in, not the viewer's.
            String user_no = params[0];
            String resultData;
            HttpUtil httputil = new HttpUtil();
            resultData = httputil.requestByPostEncode(new String[] { "user_no" }, new String[] { user_no },
                    "https://bookshare.example/app1/index.php/book_c/book_getOwnerDetail");
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!"".equals(result) && (result.indexOf("status") != -1)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("RIGHT".equals(jsonObject.getString("status"))) {
                        // Each count is shown followed by a fixed suffix, and a missing key throws
                        // into the catch, which leaves both counts unchanged.
                        tv_book_out_drift_amount.setText(jsonObject.getString("outdrift_num") + "\u672c");
                        tv_book_req_drift_amount.setText(jsonObject.getString("needdrift_num") + "\u672c");
                    } else if ("ERROR".equals(jsonObject.getString("status"))) {
                        // An ERROR reply is only logged, so the count views keep their layout
                        // text.
                        Log.e("BOOK_NUM", "\u83b7\u53d6\u4e0d\u5230\u51fa\u6f02\u548c\u6c42\u6f02\u6570\u91cf");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
