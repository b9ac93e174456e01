/*
 * Requests one runtime permission at a time from an Activity and reports the result through a
 * single shared listener. requestPermission calls the listener at once when the permission is
 * already granted, and otherwise asks the system. Nothing here receives the system's answer. The
 * caller must pass it back by calling afterPermissionAllowed or afterPermissionDenied, which
 * forward to the same listener.
 */
package com.renvarel.piaoshu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    public static final int REQUEST_CAMERA_SCAN_CODE = 1;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PermissionUtil instance;
    private Context context;
    /**
     * One listener is shared by every caller, and setting it replaces the previous one, so set it
     * before each request.
     */
    private PessmisionAllowedListner pessmisionAllowedListner;

    public static PermissionUtil getInstance(){
        if (instance == null){
            synchronized (PermissionUtil.class){
                if (instance == null){
                    instance = new PermissionUtil();
                }
            }
        }
        return instance;
    }

    public void setPessmisionAllowedListner(PessmisionAllowedListner listner){
        this.pessmisionAllowedListner = listner;
    }

    public void requestPermission(Context context, String permissions, int requestCode) {
        this.context = context;
        // Throws unless called on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("request permission only can run in MainThread!");
        }
        // A null permission does nothing, and no callback fires.
        if (permissions != null) {
            //检查是否拥有权限
            if (ContextCompat.checkSelfPermission(context, permissions) != PackageManager.PERMISSION_GRANTED) {
                //检查是否出现过提示框（第二次提示框）
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions)) {
                    //用户已拒绝过一次，仍可再次请求权限
                    ActivityCompat.requestPermissions((Activity)context, new String[]{permissions}, requestCode);
                }else{
                    // Both branches make the same request. context must be an Activity or the cast
                    // throws. requestCode, such as REQUEST_CAMERA_SCAN_CODE, comes back in the
                    // Activity's result callback.
                    ActivityCompat.requestPermissions((Activity)context, new String[]{permissions}, requestCode);
                }
            } else {
                // When the permission is already granted, the listener fires synchronously and no
                // request is made.
                if (pessmisionAllowedListner != null){
                    pessmisionAllowedListner.onPermissionAllowed();
                }
            }
        }
    }

    public void afterPermissionAllowed(){
        if (pessmisionAllowedListner != null){
            pessmisionAllowedListner.onPermissionAllowed();
        }
    }

    public void afterPermissionDenied(){
        if (pessmisionAllowedListner != null){
            pessmisionAllowedListner.onPermissionDenied();
        }
    }

    public interface PessmisionAllowedListner{
        public void onPermissionAllowed();
        public void onPermissionDenied();
    }

}
