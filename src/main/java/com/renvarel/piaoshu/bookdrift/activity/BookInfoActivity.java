/*
 * Shows one Book, passed as a Serializable extra under BOOK_INFO, in a ViewPager with a clickable
 * label per page. The drift page and its label exist only when the book type is 0; otherwise the
 * label is hidden and there are two pages. fragments and textViews are parallel lists built in the
 * same order, so a pager position indexes both. The page-change listener highlights the selected
 * label, and label clicks jump to fixed positions. Each fragment gets only the arguments it needs:
 * the whole book, the bp_id with fee type, or the ISBN.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.domain.Book;

import java.util.ArrayList;
import java.util.List;

public class BookInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extra keys; BOOK_INFO is also the argument key for the first page's fragment.
     */
    public static final String BOOK_INFO = "book_info";
    public static final String IS_OUT_DRIFT = "drift_type";
    private LinearLayout activity_book_info;
    private ImageButton ibtn_title_bar_back;
    private TextView info_book, info_drift, info_detail;
    private ViewPager view_pager;

    /**
     * Index of the highlighted label, starting at 0 to match the first page.
     */
    private int lastPosition;
    private MyFragmentVaperAdapter myFragmentVaperAdapter;
    private BookInfoFragment infoFragment;
    private BookInfoDriftFragment infoDriftFragment;
    private BookInfoDetailFragment detailFragment;
    private Book book;
    private List<TextView> textViews;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        initView();
    }

    private void initView() {
        ibtn_title_bar_back = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
        info_book = (TextView) findViewById(R.id.info_book);
        info_drift = (TextView) findViewById(R.id.info_drift);
        info_detail = (TextView) findViewById(R.id.info_detail);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        activity_book_info = (LinearLayout) findViewById(R.id.activity_book_info);

        ibtn_title_bar_back.setOnClickListener(this);
        info_book.setOnClickListener(this);
        info_drift.setOnClickListener(this);
        info_detail.setOnClickListener(this);

        // The extra must be present, because its type and fee are read straight away.
        book = (Book) getIntent().getSerializableExtra(BOOK_INFO);
        int drift_type = book.getBookType();
        int fee_type = book.getFeeType();

        fragments = new ArrayList<>();
        textViews = new ArrayList<>();
        infoFragment = new BookInfoFragment();
        fragments.add(infoFragment);
        textViews.add(info_book);
        // Type 0 gives three pages (info, drift, detail); any other type gives two (info, detail).
        if (drift_type == 0){
            infoDriftFragment = new BookInfoDriftFragment();
            fragments.add(infoDriftFragment);
            textViews.add(info_drift);
        }else {
            info_drift.setVisibility(View.GONE);
        }
        detailFragment = new BookInfoDetailFragment();
        fragments.add(detailFragment);
        textViews.add(info_detail);

        String isbn =book.getBookIsbn();
        Bundle infoBundle = new Bundle();
        infoBundle.putSerializable(BOOK_INFO, book);
        infoFragment.setArguments(infoBundle);

        if (infoDriftFragment != null) {
            Bundle driftBundle = new Bundle();
            driftBundle.putString("bp_id",book.getBookID());
            driftBundle.putInt("fee_type", book.getFeeType());
            infoDriftFragment.setArguments(driftBundle);
        }

        Bundle detailBundle = new Bundle();
        detailBundle.putString("book_isbn", isbn);
        detailFragment.setArguments(detailBundle);

        // All fragments are created up front. FragmentPagerAdapter calls getItem only for
        // positions that have no fragment in the manager yet.
        myFragmentVaperAdapter = new MyFragmentVaperAdapter(getSupportFragmentManager());
        view_pager.setAdapter(myFragmentVaperAdapter);
        // A limit of 2 keeps every page (at most three) alive once it has been created.
        view_pager.setOffscreenPageLimit(2);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moving from page 0 to 2 turns label 2 white at size 17 and resets label 0 to
                // #BAEBFA at size 16. Reselecting the same page changes nothing.
                if (lastPosition != position) {
                    textViews.get(position).setTextColor(getResources().getColor(R.color.white));
                    textViews.get(lastPosition).setTextColor(Color.parseColor("#BAEBFA"));
                    textViews.get(position).setTextSize(17);
                    textViews.get(lastPosition).setTextSize(16);
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_title_bar_back:
                finish();
                break;
            case R.id.info_book:
                // Positions are fixed: 0 is info, 1 is drift, 2 is detail.
                view_pager.setCurrentItem(0, true);
                break;
            case R.id.info_drift:
                view_pager.setCurrentItem(1, true);
                break;
            case R.id.info_detail:
                view_pager.setCurrentItem(2, true);
                break;

            default:
                break;
        }
    }

    private class MyFragmentVaperAdapter extends FragmentPagerAdapter {

        public MyFragmentVaperAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 return null; getCount limits the positions the pager asks
            // for.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = fragments.get(0);
                    break;
                case 1: {
                    fragment = fragments.get(1);
                    break;
                }
                case 2:
                    fragment = fragments.get(2);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the list built in initView, so it is 2 or 3.
            return fragments.size();
        }
    }
}
