/*
 * Lets the user pick, add, edit or delete delivery addresses kept as a serialized list in a
 * per-account file, and returns the chosen one to the caller. onCreate wires the back button and a
 * long-press edit/delete dialog, then asks for storage read permission. PermissionUtil routes the
 * result from onRequestPermissionsResult to a listener that either calls operateAddress or
 * finishes. operateAddress creates the file if absent, loads the list and fills the list view,
 * with a trailing footer row for adding. The in-memory list is reread from the file in each
 * onResume, after the edit screen has written it, and written back in each onPause, so deletions
 * and selection persist.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookAddrAdapter;
import com.renvarel.piaoshu.bookdrift.domain.BookAddr;
import com.renvarel.piaoshu.bookdrift.util.ObjectSavingHelper;
import com.renvarel.piaoshu.common.imageloader.FileHelper;
import com.renvarel.piaoshu.common.util.PermissionUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

@Deprecated
public class BookAddrChooseActivity extends Activity {
    BookAddrAdapter adapter;

    File path;
    File file;
    /**
     * Shared with the adapter; stays null until storage permission is granted and operateAddress
     * runs.
     */
    ArrayList<BookAddr> distriList;
    View v_back;
    ListView lv_distribution;
    /**
     * Row index of the last long-pressed address, read when an item of the dialog is chosen.
     */
    int mPosition;
    Dialog longClickDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_addr_choose_aty);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();
        init();
    }

    private void findViews() {
        v_back = findViewById(R.id.ibtn_title_bar_back);
        lv_distribution = (ListView) findViewById(R.id.lv_supermarket_distribution_choose);
    }

    private void init() {
        v_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back returns the first address marked selected, if any, under result code 99.
                if (adapter != null && adapter.getCount() > 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (distriList.get(i).isSelected) {
                            Intent data = new Intent();
                            data.putExtra("distribution", distriList.get(i));
                            setResult(99, data);
                            finish();
                            return;
                        }
                    }
                    // No address is marked selected, so result code 98 tells the caller nothing
                    // was chosen.
                    setResult(98);
                    finish();
                } else {
                    setResult(98);
                    finish();
                }
            } // end onClick
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Built once and reused for every long press.
        longClickDialog = builder.setItems(new String[]{"编辑", "删除"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which是默认的，0代表第一个，1代表第二个。
                if (which == 0) {
                    // The edit screen writes the changed address straight to the file, and this
                    // list picks it up in onResume.
                    Intent intent = new Intent(BookAddrChooseActivity.this, BookAddrEditActivity.class);
                    intent.putExtra("action", "edit");
                    intent.putExtra("position", mPosition);
                    intent.putExtra("distribution", distriList.get(mPosition));
                    startActivity(intent);
                } else if (which == 1) {
                    // 删除操作
                    distriList.remove(mPosition);
                    // The removal exists only in memory until onPause writes the list to the file.
                    adapter.notifyDataSetChanged();
                }

            }
        }).create();


        // The listener has to be registered before the request, because the permission result is
        // delivered to whichever listener is registered at that time.
        PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
            @Override
            public void onPermissionAllowed() {
                operateAddress();
            }

            @Override
            public void onPermissionDenied() {
                ToastUtil.showShort(BookAddrChooseActivity.this, "请前往设置打开存储权限方可操作地址");
                finish();
            }
        });

        // Request code 100 is ignored on return; only the first grant result decides.
        PermissionUtil.getInstance().requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 100);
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

    @Override
    protected void onResume() {
        // Skipped until operateAddress has run. The same list object is cleared and refilled
        // because the adapter holds a reference to it.
        if (distriList != null && adapter != null) {
            distriList.clear();
            ArrayList<BookAddr> addrTemp = (ArrayList<BookAddr>) ObjectSavingHelper.readObject(file);
            if (addrTemp != null && addrTemp.size() > 0) {
                distriList.addAll(addrTemp);
            }
            adapter.notifyDataSetChanged();
        }
        // Reports this page to the analytics service under the name SplashScreen.
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        MobclickAgent.onResume(this); // 统计时长
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saves deletions and selection changes made while the screen was visible.
        ObjectSavingHelper.writeObject(file, distriList);
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    private void operateAddress() {
        String distributionSavaPath = FileHelper.getFileSavePath(BookAddrChooseActivity.this, "book");

        path = new File(distributionSavaPath);
        if (!path.exists()) {
            path.mkdirs();
        }

        // The file name is the chat account id followed by "distribution", so each account keeps
        // its own list.
        file = new File(distributionSavaPath, HXSDKHelper.getInstance().getHXId()
                + "distribution");
        // Seeds an empty list so the read below finds a file.
        if (!file.exists()) {
            ArrayList<BookAddr> distriList2 = new ArrayList<>();
            ObjectSavingHelper.writeObject(file, distriList2);
        }

        distriList = (ArrayList<BookAddr>) ObjectSavingHelper.readObject(file);
        // A failed read is treated as an empty address list.
        if (distriList == null) distriList = new ArrayList<>();

        adapter = new BookAddrAdapter(BookAddrChooseActivity.this, distriList);
        // The footer sits after the last address; with 3 addresses it is position 3.
        View footerView = LayoutInflater.from(this).inflate(R.layout.book_addr_item_footerview, null);
        lv_distribution.addFooterView(footerView);
        lv_distribution.setAdapter(adapter);

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position equal to the list size is the footer row, which opens the edit screen
                // in add mode.
                if (position == distriList.size()) {
                    Intent intent = new Intent(BookAddrChooseActivity.this, BookAddrEditActivity.class);
                    intent.putExtra("action", "add");
                    startActivity(intent);
                } else {
                    // Leaves exactly the tapped address selected and clears all others.
                    for (int i = 0; i < distriList.size(); i++) {
                        if (i != position) {
                            distriList.get(i).isSelected = false;
                        } else {
                            distriList.get(i).isSelected = true;
                        }
                    }
                    // Saved at once, since the screen finishes right after.
                    ObjectSavingHelper.writeObject(file, distriList);
                    adapter.notifyDataSetChanged();
                    Intent data = new Intent();
                    data.putExtra("distribution", distriList.get(position));
                    setResult(99, data);
                    finish();
                }
            }
        };

        AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press on the footer is ignored; returning true consumes the event so a
                // click does not also fire.
                if (distriList.size() != position) {
                    mPosition = position;

                    longClickDialog.show();
                }
                return true;
            }
        };

        lv_distribution.setOnItemClickListener(onItemClickListener);
        lv_distribution.setOnItemLongClickListener(onItemLongClickListener);
    }

}
