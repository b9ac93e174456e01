/*
 * A two-tab activity for books coming in, with borrowed and bought tabs. It confirms receipt
 * through a remark screen. The tab fragments report their list through setBookList, and their
 * adapters call onConfirmBook, which opens BookRemarkActivity for a result. On RESULT_OK the
 * returned bp_id is looked up in the last reported list, and that book's drift status is set.
 * Every BaseDriftFragment then clears and reloads. setBookList must have run before a result
 * arrives, because bookArrayList is read there.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.renvarel.piaoshu.bookdrift.adapter.MyInDriftAdapter;
import com.renvarel.piaoshu.bookdrift.adapter.ViewPageFragmentAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 书籍漂流入漂管理
 */

public class BookInDriftActivity extends DriftBaseActivity implements MyInDriftAdapter.OnConfirmBookListener, BaseDriftFragment.BookListCallBack {
    private PagerSlidingTabStrip out_drift_tabs;
    private ViewPager out_drift_viewpager;
    private FragmentPagerAdapter fragmentPagerAdapter;

    /**
     * Holds the reference passed to setBookList, not a copy, so setDriftStatus below changes those
     * Book objects in place.
     */
    private ArrayList<Book> bookArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("入漂管理");
    }

    @Override
    protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
        // Tab order: index 0 is borrowed (MyInBorrowFragment), index 1 is bought
        // (MyInBuyFragment).
        String[] title = {"借入", "买入"};
        adapter.addTab(title[0], "tag_2",  MyInBorrowFragment.class,null);
        adapter.addTab(title[1], "tag_3",  MyInBuyFragment.class, null);
    }

    @Override
    protected void setScreenPageLimit() {
        // With two tabs, a limit of 2 keeps both fragments alive while the other is shown.
        pager.setOffscreenPageLimit(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // BOOK_REMARK_PUBLISH is the request code used in onConfirmBook. The result carries bp_id
        // and operate_status, with the status as a numeric string.
        if (requestCode == AssociationConstant.BOOK_REMARK_PUBLISH && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String bp_id = bundle.getString("bp_id");
            // A status that is not a whole number makes parseInt throw NumberFormatException.
            int operate_status = Integer.parseInt(bundle.getString("operate_status"));
            boolean flag = false;
            // Only the first book whose ID equals bp_id is updated.
            for (int i = 0; i < bookArrayList.size(); i++) {
                if (bookArrayList.get(i).getBookID().equals(bp_id)) {
                    bookArrayList.get(i).setDriftStatus(operate_status);
                    flag = true;
                    break;
                }
            }
            if (flag) {
                // The tabs' lists (not the pager's adapter) show the rows; the confirmed row's holder and
                // result change with its status, so each tab loads its list again.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof BaseDriftFragment) {
                        BaseDriftFragment driftFragment = (BaseDriftFragment) fragment;
                        // Clearing and notifying first removes the old rows before the reload, and
                        // pageNum 0 restarts paging from the first page.
                        driftFragment.articleList.clear();
                        driftFragment.adapter.notifyDataSetChanged();
                        driftFragment.pageNum = 0;
                        driftFragment.loadData();
                    }
                }
                Toast.makeText(BookInDriftActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
            } else {
                // Shown when bp_id matches no book in the reported list, so nothing is reloaded.
                Toast.makeText(BookInDriftActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 确认收书，打开备注页面
     */
    @Override
    public void onConfirmBook(String bp_id, String operate_temp) {
        Intent intent = new Intent(this, BookRemarkActivity.class);
        intent.putExtra("bp_id", bp_id);
        // bt_id is sent empty, and prefixing "" turns a null operate_temp into the text "null"
        // rather than a null extra.
        intent.putExtra("bt_id", "");
        intent.putExtra("operate_temp", "" + operate_temp);
        startActivityForResult(intent, AssociationConstant.BOOK_REMARK_PUBLISH);
    }

    @Override
    public void setBookList(ArrayList<Book> data) {
        bookArrayList = data;
    }

}
