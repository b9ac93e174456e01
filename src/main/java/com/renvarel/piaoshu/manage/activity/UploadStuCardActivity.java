/*
 * Lets the user supply a student card photo, either from the camera or from the gallery, and
 * returns its file path to the caller. Missing storage and camera permissions are requested on
 * creation, and a denial disables both sources. The camera branch stores its target path in
 * mCameraPhotoUrl before launching, because onActivityResult returns that field instead of reading
 * the result intent. The gallery branch resolves the picked Uri through ImageUtil. Each source
 * returns its own result code with the path under STU_CARD_PHOTO, then finishes.
 */
package com.renvarel.piaoshu.manage.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.util.ImageUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UploadStuCardActivity extends BaseActivity implements View.OnClickListener{

    public final String TAG = "UploadStuCardActivity";

    /**
     * Extra key under which the chosen photo's path is returned to the caller.
     */
    public static final String STU_CARD_PHOTO = "stu_card_photo";

    /**
     * Request codes 1 and 2 identify the launched picker. Result codes 3 and 4 tell the caller
     * which source supplied the path.
     */
    public static final int ALBUM_REQUEST_CODE = 1;
    public static final int ALBUM_REESULT_CODE = 3;
    public static final int CAMERA_REQUEAT_CODE = 2;
    public static final int CAMERA_RESULT_CODE = 4;

    public static final int PERMISSION_REQUEST_CODE = 5;
    private static final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Both flags start true, and onRequestPermissionsResult only ever sets them to false. If every
     * permission is already granted, no request is made and both sources stay enabled.
     */
    private boolean isAllowCamera = true;
    private boolean isAllowAlbum = true;

    private TextView btn_camera, btn_album, btn_cancel;

    private String mImagePath;
    /**
     * Full path of the file the camera is asked to write, set just before the capture intent
     * starts.
     */
    private String mCameraPhotoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_upload_stu_card);
        setTitle("上传材料");
        initView();
        initPermission();
    }

    private void initView() {
        btn_camera = (TextView) findViewById(R.id.btn_camera);
        btn_album = (TextView) findViewById(R.id.btn_album);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_camera.setOnClickListener(this);
        btn_album.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    private void initPermission() {
        // Only permissions not yet granted are collected, and the request is skipped when the list
        // is empty.
        List<String> mPermissionList = new ArrayList<String>();
        for(String permisson : permissions) {
            if (ContextCompat.checkSelfPermission(this, permisson) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permisson);
            }
        }
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions,
                                                @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // any denied permission disables both camera and album
                for (int i=0; i<permissions.length; i++) {
                    // grantResults[i] is the outcome for permissions[i]; one denial, even of the
                    // camera alone, clears both flags.
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isAllowCamera = false;
                        isAllowAlbum = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                if(isAllowCamera) {
                    // The photo is written to external storage, so capture is offered only while
                    // it is mounted.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // Names use a timestamp down to the second, so two captures in the same
                        // second map to the same file.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
                        String filename = sdf.format(new Date()) + ".png";
                        mCameraPhotoUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/piaoshu/studentcard/";
                        File file = new File(mCameraPhotoUrl);
                        if (!file.exists()) {
                            // mkdirs creates the whole missing directory chain before the camera
                            // is pointed at a file inside it.
                            file.mkdirs();
                        }
                        mCameraPhotoUrl += filename;
                        // EXTRA_OUTPUT asks the camera app to write the full image to this file
                        // Uri.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPhotoUrl)));
                        startActivityForResult(intent, CAMERA_REQUEAT_CODE);
                    } else {
                        ToastUtil.showShort(this, "请插入SD卡");
                    }
                } else {
                    ToastUtil.showLong(this, "获取相机权限失败，请前往设置打开权限");
                }
                break;

            case R.id.btn_album:
                if(isAllowAlbum) {
                    // ACTION_PICK on the external images collection opens a gallery picker that
                    // returns the chosen image's Uri.
                    Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, ALBUM_REQUEST_CODE);
                } else {
                    ToastUtil.showLong(this, "获取外置存储卡权限失败，请前往设置打开权限");
                }
                break;

            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent intent = new Intent();
        if (resultCode == RESULT_OK) {
            if (requestCode == ALBUM_REQUEST_CODE) {
                // With no data or an unresolvable path nothing is returned, and the screen stays
                // open for another try.
                if(null != data) {
                    Uri selectedImage = data.getData();
                    mImagePath = ImageUtil.getImagePath(this, selectedImage);
                    if (mImagePath != null) {
                        Log.d(TAG, mImagePath);

                        intent.putExtra(STU_CARD_PHOTO, mImagePath);
                        setResult(ALBUM_REESULT_CODE, intent);
                        finish();
                    }
                }

            }

            if(requestCode == CAMERA_REQUEAT_CODE) {

                // The camera result carries no path of its own, so the path saved when capture
                // began is returned.
                intent.putExtra(STU_CARD_PHOTO, mCameraPhotoUrl);
                setResult(CAMERA_RESULT_CODE, intent);
                finish();
                Log.d(TAG, "finish");

            }
        }
    }

}
