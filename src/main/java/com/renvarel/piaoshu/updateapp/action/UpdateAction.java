/*
 * Checks for app update packages, downloads them and starts their installation. checkUpdateInfo
 * and the public downloadApk post through CommonAsyncTask. On a RIGHT status, the public
 * downloadApk asks for storage read permission. Once it is granted, the private downloadApk
 * streams the package to piaoshu<version>.apk, reporting LOADING fractions and then RIGHT, FAIL or
 * NO_ENOUGH. The download loop and stopDownLoad share isDownloadFlag, and the length field carries
 * the expected size from the background read to the final check.
 */
package com.renvarel.piaoshu.updateapp.action;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.renvarel.piaoshu.common.util.PermissionUtil;
import com.renvarel.piaoshu.common.util.SDCardUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.updateapp.domain.CommonResponse;
import com.renvarel.piaoshu.updateapp.domain.HttpPostElements;
import com.renvarel.piaoshu.updateapp.domain.UpdateInfo;
import com.google.gson.reflect.TypeToken;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UpdateAction {
    private Context mContext;
    /**
     * The download loop runs only while this is true; it is cleared by stopDownLoad or once the
     * reported length has been read.
     */
    private boolean isDownloadFlag = false;
    /**
     * States passed to UpdateListener: LOADING carries a fraction between 0 and 1, and every other
     * state is sent with 1.0.
     */
    public static final String LOADING = "loading";
    public static final String FAIL = "Fail";
    public static final String RIGHT = "Right";
    public static final String NO_ENOUGH = "no_enough";

    public interface UpdateListener{
        public void listener(float progress,String state);
    }

    public UpdateAction(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Takes effect at the next chunk; the partial file then fails the size check in onPostExecute,
     * so FAIL is reported.
     */
    public void stopDownLoad(){
        isDownloadFlag = false;
    }

    /**
     * Sends a single parameter with an empty name and value; CommonAsyncTask shows a progress
     * dialog while waiting.
     */
    public void checkUpdateInfo(ResponseCallBackListener<CommonResponse<ArrayList<UpdateInfo>>> listener) {
        HttpPostElements params = new HttpPostElements();
        params.setHttpURL("https://service.example/app1/index.php/updateapp_c/checkUpdatePhone");
        params.setParamName(new String[]{""});
        params.setParamValue(new String[]{""});

        new CommonAsyncTask(listener, mContext, new TypeToken<CommonResponse<List<UpdateInfo>>>() {

        }.getType(), true).execute(params);
    }

    /**
     * countUrl is posted first and its reply parsed as UpdateInfo; the package address itself
     * comes from that reply's download_url.
     */
    public void downloadApk(String countUrl, final String versionCode, final UpdateListener listener){
        HttpPostElements params = new HttpPostElements();
        params.setHttpURL(countUrl);
        params.setParamName(new String[]{""});
        params.setParamValue(new String[]{""});

        new CommonAsyncTask(new ResponseCallBackListener<UpdateInfo>() {
            @Override
            public void onSuccess(final UpdateInfo data) {
                if (data.getStatus().equals("RIGHT")){
                    PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
                        @Override
                        public void onPermissionAllowed() {
                            downloadApk(mContext, data.getDownload_url(), versionCode, listener);
                        }

                        @Override
                        public void onPermissionDenied() {
                            ToastUtil.showLong(mContext,"获取读写权限失败，请前往设置打开权限方可下载");
                        }
                    });
                    // Request code 100; the listener set just above receives the outcome.
                    PermissionUtil.getInstance().requestPermission(mContext,
                            Manifest.permission.READ_EXTERNAL_STORAGE,100);
                } else {
                    listener.listener(1.0f, FAIL);
                }
            }
            @Override
            public void onFailure(String errorMessage) {
                // A request failure is reported the same way as a non-RIGHT status.
                listener.listener(1.0f, FAIL);
            }
        },mContext,new TypeToken<UpdateInfo>() {}.getType(), true).execute(params);
    }

    /**
     * Holds the server's Content-Length, which HttpURLConnection reports as -1 when the size is
     * unknown.
     */
    private int length = 0;//获取的文件的长度
    private void downloadApk(Context mContext, String downloadUrl, final String versionCode, final UpdateListener listener){
        AsyncTask<String, Float, String> mTask = new AsyncTask<String, Float, String>(){

            @Override
            protected String doInBackground(String... params) {
                URL url = null;
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                FileOutputStream mOutputStream = null;
                try {
                    url = new URL(params[0]);
                    conn = (HttpURLConnection) url
                            .openConnection();

                    conn.setDoInput(true);

                    inputStream = conn.getInputStream();

                    // 总字节数
                    length = conn.getContentLength();
                    // An existing file at least as long as the reported size is reused; returning
                    // null makes onPostExecute report RIGHT without downloading.
                    if (SDCardUtils.fileIsExists("apk", "piaoshu"+versionCode+".apk")){
                        if (isDownloaded(versionCode, length)){
                            return null;
                        }
                    }
                    // Needs strictly more free space than the reported size; otherwise NO_ENOUGH
                    // is returned and nothing is written.
                    if (SDCardUtils.getSDCardAvailableSize() > length){//空间足够，去下载
                        // params[1] is the versionCode passed to execute, so this is the same file
                        // name checked above.
                        File mFile = SDCardUtils.getfile("apk", "piaoshu"+params[1]+".apk");
                        mOutputStream = new FileOutputStream(mFile);
                        int count = 0;// 已读取的总字节数
                        int len;
                        byte[] b = new byte[1024];
                        isDownloadFlag = true;
                        // Reads in 1 KiB chunks; for example, 512 bytes read of 2048 publishes
                        // 0.25.
                        while ((len = inputStream.read(b)) > 0
                                && isDownloadFlag) {
                            count += len;
                            mOutputStream.write(b, 0, len);
                            publishProgress((float)count/length);
                            // Reaching the reported size ends the loop without waiting for the end
                            // of the stream.
                            if (count == length) {
                                isDownloadFlag = false;
                            }
                        }
                        mOutputStream.close();
                        inputStream.close();
                    }else {
                        //如果空间不够
                        return NO_ENOUGH;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Any I/O error returns FAIL; finally still closes both streams and
                    // disconnects.
                    return FAIL;
                } finally {
                    // closeQuietly accepts null, which covers failures before either stream was
                    // opened.
                    closeQuietly(mOutputStream);
                    closeQuietly(inputStream);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Float... values) {
                super.onProgressUpdate(values);
                listener.listener(values[0], LOADING);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (NO_ENOUGH.equals(s)){
                    listener.listener(1.0f, NO_ENOUGH);
                    return;
                }
                // A null result covers both a reused file and a finished download. The file length
                // is checked again here, so an interrupted or short download reports FAIL.
                if (FAIL.equals(s) || !isDownloaded(versionCode, length)){
                    listener.listener(1.0f, FAIL);
                    Log.e("fail", SDCardUtils.getfile("apk", "piaoshu"+versionCode+".apk").length()+"");
                    Log.e("fail", length+"");
                }else {
                    listener.listener(1.0f, RIGHT);
                }
            }
        };
        mTask.execute(downloadUrl, versionCode);
    }

    /**
     * Builds the file name with the same piaoshu<version>.apk pattern under the app data path and
     * opens it with the package-archive MIME type.
     */
    public void installApk(String version){
        String fileName = SDCardUtils.getAppDataPath()+"apk/piaoshu"+version+".apk";
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(new File(fileName))
                , "application/vnd.android.package-archive");
        mContext.startActivity(installIntent);
    }

    /**
     * Logs and swallows an IOException from close so cleanup in finally cannot replace the
     * method's result.
     */
    private static void closeQuietly(Closeable c){
        if (c != null){
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the card is unavailable; otherwise true if the file has at least length
     * bytes. For example, with 2048 expected, a 2048-byte file gives true and a 1500-byte file
     * gives false.
     */
    public boolean isDownloaded(String version, int length){
        if (SDCardUtils.isSDCardEnable()){
            if (SDCardUtils.getfile("apk", "piaoshu"+version+".apk").length() >= length){
                return true;
            }
        }
        return false;
    }

}
