/*
 * A form for creating or changing one delivery address, opened by the choose screen with action
 * "add" or "edit". In edit mode the passed BookAddr and its list position fill the fields. In add
 * mode the campus comes from the user profile and the phone field from the chat account id. Commit
 * asks for storage read permission; once it is granted, the listener rereads the per-account
 * address file, replaces or appends the entry, writes the file back and closes, leaving the choose
 * screen to reload it in its onResume.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.domain.BookAddr;
import com.renvarel.piaoshu.bookdrift.util.ObjectSavingHelper;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.imageloader.FileHelper;
import com.renvarel.piaoshu.common.util.PermissionUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

@Deprecated
public class BookAddrEditActivity extends Activity implements View.OnClickListener {
    View ibtn_back;
    EditText et_addrNote;
    TextView tv_toTelephone;
    EditText tv_toCampus;
    Button btn_commit;
    /**
     * "add" or "edit"; on commit, any other value writes the file back unchanged.
     */
    String fromAction;
    BookAddr fromDistri;
    /**
     * Index into the saved list for edit mode; it defaults to 0 when the extra is absent.
     */
    int fromPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_addr_edit_aty);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        init();
    }

    private void findViews() {
        ibtn_back = findViewById(R.id.ibtn_title_bar_back);
        et_addrNote = (EditText) findViewById(R.id.et_book_addr_edit_addrnote);
        tv_toTelephone = (TextView) findViewById(R.id.tv_book_addr_to_telephone);
        tv_toCampus = (EditText) findViewById(R.id.tv_book_addr_edit_to_campus);
        btn_commit = (Button) findViewById(R.id.btn_book_addr_edit_commit);
    }

    private void init() {
        Intent intent = getIntent();
        fromAction = intent.getStringExtra("action");
        // A missing action extra is handled like add mode, since equals on the literal accepts
        // null.
        if ("edit".equals(fromAction)) {
            fromDistri = (BookAddr) intent.getSerializableExtra("distribution");
            fromPosition = intent.getIntExtra("position", 0);
            setData(fromDistri);
        } else {
            // 取user信息中的school
            UserInfo userInfo = PiaoshuApplication.getInstance().getUserInfo();
            tv_toCampus.setText(userInfo.getSchool());
            // Places the cursor at the end of the prefilled campus text.
            tv_toCampus.setSelection(tv_toCampus.getText().length());
            // The same account id also names the address file.
            tv_toTelephone.setText(HXSDKHelper.getInstance().getHXId());
        }


        ibtn_back.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    private void setData(BookAddr distri) {
        // A null address leaves every field empty.
        if (distri != null) {
            et_addrNote.setText(distri.toAddrNote);
            tv_toCampus.setText(distri.toCampus);
            tv_toTelephone.setText(distri.toTelephone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_title_bar_back:
                finish();
                break;

            case R.id.btn_book_addr_edit_commit:

                // Set again on each commit so the singleton holds the listener for this click when
                // the permission result arrives.
                PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
                    @Override
                    public void onPermissionAllowed() {
                        String toCampus = tv_toCampus.getText().toString();
                        String toTelephone = tv_toTelephone.getText().toString();
                        String toAddrNote = et_addrNote.getText().toString();
                        // An empty note saves nothing and keeps the screen open; campus and phone
                        // may be empty.
                        if (!toAddrNote.equals("")) {
                            File path;
                            File file;
                            ArrayList<BookAddr> distriList;
                            String distributionSavaPath = FileHelper.getFileSavePath(BookAddrEditActivity.this, "book");

                            path = new File(distributionSavaPath);
                            if (!path.exists()) {
                                path.mkdirs();
                            }

                            // Must match the file name used by the choose screen, or that screen
                            // will not see the change.
                            file = new File(distributionSavaPath, HXSDKHelper.getInstance().getHXId()
                                    + "distribution");
                            if (!file.exists()) {
                                ArrayList<BookAddr> distriList2 = new ArrayList<>();
                                ObjectSavingHelper.writeObject(file, distriList2);
                            }
                            // A fresh object replaces the old entry, so any field not set here
                            // takes whatever a new BookAddr starts with.
                            BookAddr distri = new BookAddr();
                            distri.toTelephone = toTelephone;
                            distri.toCampus = toCampus;
                            distri.toAddrNote = toAddrNote;
                            distriList = (ArrayList<BookAddr>) ObjectSavingHelper.readObject(file);

                            if ("edit".equals(fromAction)) {   // 编辑
                                // The choose screen saves its list in its onPause when this screen
                                // opens, so the position indexes the same order as the file.
                                distriList.set(fromPosition, distri);
                            } else if ("add".equals(fromAction)) {    // 添加
                                distriList.add(distri);
                            }
                            ObjectSavingHelper.writeObject(file, distriList);

                            finish();
                        }//end if
                    }

                    @Override
                    public void onPermissionDenied() {
                        ToastUtil.showLong(BookAddrEditActivity.this, "请前往设置打开存储权限");
                        finish();
                    }
                });

                // Request code 100 is ignored on return; only the first grant result decides.
                PermissionUtil.getInstance().requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 100);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is cancelled, is treated as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.getInstance().afterPermissionAllowed();
        } else {
            PermissionUtil.getInstance().afterPermissionDenied();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume() {
        super.onResume();
        // Reports this page to the analytics service under the name SplashScreen.
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }
}
