/*
 * Shows a detail screen whose layout holds a book summary, a student summary and a list; onCreate
 * inflates that layout and then initView binds each view to a field.
 */
package com.renvarel.piaoshu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.bookdrift.view.MyListView;

public class ClassBuyDetailActivity extends AppCompatActivity {

    private ImageView iv_book_img;
    private TextView tv_book_name;
    private TextView tv_book_count;
    private LinearLayout ll_book_info;
    private CircleImageView iv_student_avatar;
    private TextView tv_student_name;
    private TextView tv_student_count;
    private LinearLayout ll_student_info;
    private MyListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_buy_detail);

        initView();
    }

    /**
     * Must run after setContentView, because each findViewById searches the inflated layout. It
     * only binds views and sets no text, images or adapter.
     */
    private void initView() {
        iv_book_img = findViewById(R.id.iv_book_img);
        tv_book_name = findViewById(R.id.tv_book_name);
        tv_book_count = findViewById(R.id.tv_book_count);
        ll_book_info = findViewById(R.id.ll_book_info);
        iv_student_avatar = findViewById(R.id.iv_student_avatar);
        tv_student_name = findViewById(R.id.tv_student_name);
        tv_student_count = findViewById(R.id.tv_student_count);
        ll_student_info = findViewById(R.id.ll_student_info);
        listView = findViewById(R.id.listView);

    }
}
