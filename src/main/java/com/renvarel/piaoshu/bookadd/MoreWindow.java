/*
 * Full-screen popup offering four book publishing choices plus a daily question card. init sizes
 * it to the display and records the status bar height. showMoreWindow inflates the layout, binds
 * the views, staggers the items into view and starts a background load whose result reaches
 * mHandler and fills the card. Clicking an option starts the matching activity with extras and
 * dismisses. The close button plays a reverse staggered slide-out and dismisses afterwards.
 * daydetail is shared by the handler, the click handler and the close button.
 */
package com.renvarel.piaoshu.bookadd;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.VariousBookPublishActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyDetailActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyMainActivity;
import com.renvarel.piaoshu.daysentence.model.DayDetail;
import com.renvarel.piaoshu.daysentence.utils.DayDetailRunnable;

public class MoreWindow extends PopupWindow implements View.OnClickListener {
    private String TAG = MoreWindow.class.getSimpleName();
    private int mWidth;
    private int mHeight;
    private Bitmap mBitmap = null;
    private Bitmap overlay = null;
    private LinearLayout ll_out_book_borrow, ll_out_book_buy;
    private LinearLayout ll_in_book_buy, ll_in_book_borrow;

    private TextView dtl, dcon;
    private int statusBarHeight;
    private TextView downbtn_meiri, zanbtn_meiri;
    private ImageView downIv, zanIv;
    private TextView daily_comment;
    /**
     * Holds the last loaded question. It is null until the load arrives and again after the close
     * button, and while it is null a question click only dismisses.
     */
    public DayDetail daydetail;
    private String user_no;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the window, so the
     * view updates here run there rather than on the loader thread. It also runs the delayed
     * animation steps posted by showAnimation and closeAnimation.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // A message whose what is 1 carries the loaded DayDetail in obj. The card then
                // shows its title, its content after the blank string resource, and the down, up
                // and comment counts.
                case 1:
                    daydetail = (DayDetail) msg.obj;
                    dcon.setText(mContext.getResources().getString(R.string.blank) + daydetail.dq_content+"\n");
                    dtl.setText(daydetail.dq_title);
                    downbtn_meiri.setText(daydetail.getDown_count());
                    zanbtn_meiri.setText(daydetail.getUp_count());
                    daily_comment.setText(daydetail.getComment_count());
                    String updown = daydetail.getUpdown();
                    // updown marks the user's earlier vote: "1" highlights the like icon, "2" the
                    // down icon, and any other value leaves both icons as inflated.
                    if ("1".equals(updown)) {
                        zanIv.setImageResource(R.drawable.meiri_like_press);
                    } else if ("2".equals(updown)) {
                        downIv.setImageResource(R.drawable.meiri_down_press);
                    }
                    break;
                // A message whose what is 6 leaves daydetail untouched and only shows a
                // no-question message as the title.
                case 6:
                    dtl.setText("暂时没有题目");
                    break;

            }
        }
    };
    Activity mContext;

    public MoreWindow(Activity context, String user_no) {
        this.mContext = context;
        this.user_no = user_no;
    }

    /**
     * Sets the popup to the full display size and records the status bar height from the top of
     * the visible frame. showMoreWindow later uses that height as its y offset from the bottom
     * edge.
     */
    public void init() {
        Rect frame = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        setWidth(mWidth);
        setHeight(mHeight);
    }

    private Bitmap blur() {
        if (overlay != null) {
            return overlay;
        }
        long startMs = System.currentTimeMillis();
        View view = mContext.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        mBitmap = view.getDrawingCache();

        float scaleFactor = 8;
        float radius = 10;
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        overlay = Bitmap.createBitmap((int) (width / scaleFactor),
                (int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mBitmap, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        Log.i(TAG, "blur time is:" + (System.currentTimeMillis() - startMs));
        return overlay;
    }

    private Animation showAnimation1(View view, int start, int end) {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation t1 = new TranslateAnimation(0, 0, start, end);
        t1.setDuration(300);
        TranslateAnimation t2 = new TranslateAnimation(0, 0, -10, 2);
        t2.setDuration(100);
        t2.setStartOffset(250);
        set.addAnimation(t2);
        set.addAnimation(t1);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        return set;
    }

    /**
     * Each call inflates a fresh layout, so views bound by initPopView belong to the latest show.
     * The data load starts after the window is shown, so the card shows its inflated text until
     * the handler fills it.
     */
    public void showMoreWindow(View parent, int height) {
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.tab_bookadd_more_window, null);
        setContentView(layout);
        initPopView(layout);
        ImageView btn = (ImageView) layout.findViewById(R.id.center_music_window_close);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only while the window is showing, so a click after dismissal starts no
                // second close animation.
                if (isShowing()) {
                    closeAnimation(layout);
                    daydetail = null;
                }
            }
        });
        showAnimation(layout);
        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parent, Gravity.BOTTOM, 0,
                statusBarHeight);
        loadData();
    }

    /**
     * Runs DayDetailRunnable on a new thread with mHandler, so its result reaches handleMessage on
     * the handler's thread. Each show starts one such load.
     */
    private void loadData() {
        new Thread(new DayDetailRunnable(mContext, mHandler, user_no)).start();
    }

    /**
     * Every child except the close button is hidden and wired to onClick. After i * 50 ms it is
     * revealed and slides up from 600 px below to its place over 300 ms, with KickBackAnimator as
     * the evaluator. With four children at indices 0 to 3, the reveals start at 0, 50, 100 and 150
     * ms, in child order.
     */
    private void showAnimation(final ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View child = layout.getChildAt(i);
            if (child.getId() == R.id.center_music_window_close) {
                continue;
            }
            child.setOnClickListener(this);
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
                    fadeAnim.setDuration(300);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(150);
                    fadeAnim.setEvaluator(kickAnimator);
                    fadeAnim.start();
                }
            }, i * 50);
        }
    }

    /**
     * Plays the reverse: children slide down 600 px over 200 ms, last child first. Child i starts
     * after (count - i - 1) * 30 ms and turns invisible when its slide ends. With four children,
     * index 3 starts at 0 ms and index 0 at 90 ms.
     */
    private void closeAnimation(final ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View child = layout.getChildAt(i);
            if (child.getId() == R.id.center_music_window_close) {
                continue;
            }
            child.setOnClickListener(this);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Makes the child visible so the slide-out is seen even if its delayed reveal
                    // has not run yet.
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 0, 600);
                    fadeAnim.setDuration(200);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(100);
                    fadeAnim.setEvaluator(kickAnimator);
                    fadeAnim.start();
                    fadeAnim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            child.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                }
            }, (layout.getChildCount() - i - 1) * 30);
            // Dismissal is scheduled only for the main_pop child, at 80 + (count - i) * 30 ms,
            // which is 110 ms after that child's slide-out begins. With main_pop at index 0 of
            // four children, its slide-out starts at 90 ms and dismissal follows at 200 ms.
            if (child.getId() == R.id.main_pop) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MoreWindow.this.dismiss();
                    }
                }, 80 + (layout.getChildCount() - i) * 30);
            }
        }
    }

    /**
     * The four publish cases build the same intent and differ only in extras. book_from is "out"
     * or "in" with book_type "0" or "1" to match. fee_type is "0" for the borrow ids and "1" for
     * the buy ids.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, VariousBookPublishActivity.class);
        switch (v.getId()) {
            case R.id.ll_out_book_borrow:
                intent.putExtra("book_from", "out");
                intent.putExtra("book_type", "0");
                intent.putExtra("fee_type", "0");
                mContext.startActivity(intent);
                dismiss();
                break;
            case R.id.ll_out_book_buy:
                intent.putExtra("book_from", "out");
                intent.putExtra("book_type", "0");
                intent.putExtra("fee_type", "1");
                mContext.startActivity(intent);
                dismiss();
                break;
            case R.id.ll_in_book_borrow:
                intent.putExtra("book_from", "in");
                intent.putExtra("book_type", "1");
                intent.putExtra("fee_type", "0");
                mContext.startActivity(intent);
                dismiss();
                break;
            case R.id.ll_in_book_buy:
                intent.putExtra("book_from", "in");
                intent.putExtra("book_type", "1");
                intent.putExtra("fee_type", "1");
                mContext.startActivity(intent);
                dismiss();
                break;

            // 每日一题部分
            case R.id.lkbtn_meiri_ll:
            case R.id.zanbtn_meiri_ll:
            case R.id.daily_comment_ll:
            case R.id.tl_meiri:
            case R.id.con_meiri:

                // Any part of the question card opens a question screen only once data has loaded;
                // otherwise the click just dismisses. An is_select of "0" opens
                // DailyDetailActivity. Any other value opens DailyMainActivity with the chosen
                // option as "answer".
                if (daydetail != null) {
                    Intent intent1;
                    if ("0".equals(daydetail.getIs_select())) {
                        intent1 = new Intent(mContext, DailyDetailActivity.class);
                        intent1.putExtra("daydetail", daydetail);
                    } else {
                        intent1 = new Intent(mContext, DailyMainActivity.class);
                        intent1.putExtra("answer", daydetail.getSelect_option());
                        intent1.putExtra("daydetail", daydetail);
                    }
                    mContext.startActivity(intent1);
                }

                dismiss();
                break;

        }
    }

    /**
     * Recycles and clears whichever cached bitmaps exist, then requests garbage collection. A
     * second call does nothing, since both fields are then null.
     */
    public void destroy() {
        if (overlay != null) {
            overlay.recycle();
            overlay = null;
            System.gc();
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }

    /**
     * Binds the four publish options and the question card parts to this listener, and stores the
     * card's text and icon views that handleMessage fills. showAnimation later sets the same
     * listener on the layout's direct children too.
     */
    public void initPopView(View view) {
        ll_out_book_borrow = (LinearLayout) view.findViewById(R.id.ll_out_book_borrow);
        ll_out_book_buy = (LinearLayout) view.findViewById(R.id.ll_out_book_buy);
        ll_in_book_buy = (LinearLayout) view.findViewById(R.id.ll_in_book_buy);
        ll_in_book_borrow = (LinearLayout) view.findViewById(R.id.ll_in_book_borrow);
        ll_out_book_borrow.setOnClickListener(this);
        ll_out_book_buy.setOnClickListener(this);
        ll_in_book_buy.setOnClickListener(this);
        ll_in_book_borrow.setOnClickListener(this);

        this.downbtn_meiri = (TextView) view.findViewById(R.id.lkbtn_meiri);
        this.daily_comment = (TextView) view.findViewById(R.id.daily_comment);
        this.zanbtn_meiri = (TextView) view.findViewById(R.id.zanbtn_meiri);
        this.downIv = (ImageView) view.findViewById(R.id.lkbtn_meiri_iv);
        this.zanIv = (ImageView) view.findViewById(R.id.zanbtn_meiri_iv);
        view.findViewById(R.id.lkbtn_meiri_ll).setOnClickListener(this);
        view.findViewById(R.id.daily_comment_ll).setOnClickListener(this);
        view.findViewById(R.id.zanbtn_meiri_ll).setOnClickListener(this);
        this.dtl = (TextView) view.findViewById(R.id.tl_meiri);
        this.dcon = (TextView) view.findViewById(R.id.con_meiri);
        dtl.setOnClickListener(this);
        dcon.setOnClickListener(this);
    }

}
