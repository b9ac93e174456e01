/*
 * Hosts three ways of publishing a book (auto-fill, scan and manual input) as fragments in one
 * container, with three tab TextViews switching between them. The source, type and fee extras from
 * the intent are copied into one Bundle that becomes the arguments of all three fragments. All
 * fragments are added once and then only shown or hidden, so each keeps its state across tab
 * switches. Camera permission is requested on start, and the result comes back through
 * PermissionUtil to a listener that shows a toast on denial.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.PermissionUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

public class VariousBookPublishActivity extends AppCompatActivity implements View.OnClickListener {
    private Fragment[] fragments;
    private TextView[] tabs;
    /**
     * Target tab of the current click. If an unmatched view id reaches onClick, it keeps its
     * previous value and nothing switches.
     */
    private int index;
    /**
     * Index into tabs and fragments of the visible page. It starts at 0 to match the fragment
     * shown in initView.
     */
    private int currentIndex = 0;
    private AutoFillBookFragment autoFillFragment;
    private ScanBookPublishFragment scanFragment;
    private InputBookPublishFragment inputFragment;
    private RelativeLayout fragment_container;
    private String book_from = "";    // 书籍来源
    private String publishType = "";  // 发布类型
    private String feeType = "";      // 付费类型
    private String to_bp_id = "";
    private String to_user_no = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_various_book_publish);
        // Must run before initView, which copies these fields into the fragments' argument Bundle.
        initIntent();
        initView();
        requestCameraPermission();
    }

    private void initIntent() {
        Intent intent = getIntent();
        book_from = intent.getStringExtra("book_from");
        publishType = intent.getStringExtra("book_type");
        feeType = intent.getStringExtra("fee_type");
        to_bp_id = intent.getStringExtra("to_bp_id");
        to_user_no = intent.getStringExtra("to_user_no");
    }

    private void requestCameraPermission() {
        // 请求摄像头权限
        PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
            @Override
            public void onPermissionAllowed() {
            }

            @Override
            public void onPermissionDenied() {
                ToastUtil.showShort(VariousBookPublishActivity.this, "相机权限被拒绝，无法使用扫描功能");
            }
        });
        // Request code 1. The answer arrives in onRequestPermissionsResult, which routes it to the
        // listener set just above.
        PermissionUtil.getInstance().requestPermission(this, Manifest.permission.CAMERA, 1);
    }

    private void initView() {
        fragment_container = (RelativeLayout) findViewById(R.id.fragment_container);
        tabs = new TextView[3];
        tabs[0] = (TextView) findViewById(R.id.btn_autofill);
        tabs[1] = (TextView) findViewById(R.id.btn_scan);
        tabs[2] = (TextView) findViewById(R.id.btn_input);

        autoFillFragment = new AutoFillBookFragment();
        scanFragment = new ScanBookPublishFragment();
        inputFragment = new InputBookPublishFragment();
        fragments = new Fragment[] {autoFillFragment, scanFragment, inputFragment};
        Bundle bundle = new Bundle();
        bundle.putString("book_from", book_from);
        bundle.putString("book_type", publishType);
        bundle.putString("fee_type", feeType);

        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        // Adding all three and hiding two means later switches need only show and hide calls, not
        // re-creating fragments.
        transaction.add(R.id.fragment_container, autoFillFragment)
                .add(R.id.fragment_container, scanFragment)
                .add(R.id.fragment_container, inputFragment).hide(scanFragment).hide(inputFragment)
                .show(autoFillFragment).commit();
        // 默认选择第一个title选项卡
        tabs[0].setSelected(true);

        // tabs and fragments share indices 0–2, so one loop wires both. commit() only schedules
        // the transaction, so these arguments are in place before the fragments attach.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(this);
            fragments[i].setArguments(bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_autofill:
                index = 0;
                break;
            case R.id.btn_scan:
                index = 1;
                break;
            case R.id.btn_input:
                index = 2;
                break;
        }
        if (currentIndex != index) {
            tabs[currentIndex].setSelected(false);
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            // The slide direction follows tab order. For example, going from tab 0 to tab 2 slides
            // the new page in from the right, and going back slides it from the left.
            if (currentIndex < index) {
                transaction.setCustomAnimations(R.animator.slide_from_right, R.animator.slide_to_left);
            } else {
                transaction.setCustomAnimations(R.animator.slide_from_left, R.animator.slide_to_right);
            }
            transaction.show(fragments[index]).hide(fragments[currentIndex])
                    .commit();
            tabs[index].setSelected(true);

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.isActive();
            // The keyboard is hidden only when leaving tab 0 for another tab. getCurrentFocus
            // supplies the window token.
            if (currentIndex == 0 && index != 0 && imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Updated last so the code above can still use the old index to deselect and hide the
            // page being left.
            currentIndex = index;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.getInstance().afterPermissionAllowed();
        } else {
            PermissionUtil.getInstance().afterPermissionDenied();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
