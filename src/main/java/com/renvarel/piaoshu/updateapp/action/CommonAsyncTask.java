/*
 * Sends one HttpPostElements request as an AsyncTask. A response containing the text status is
 * parsed with Gson into the Type given at construction; any other response text is reported as a
 * failure. While the request runs, the task shows either a SwipeRefreshLayout spinner or a
 * progress dialog. With needDl false it shows neither.
 */
package com.renvarel.piaoshu.updateapp.action;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.updateapp.domain.HttpPostElements;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class CommonAsyncTask extends AsyncTask<HttpPostElements, Void, String>{

    /**
     * Raw listener type, so the Gson result of type mType is passed unchecked; callers must make
     * mType match the listener's T.
     */
    private ResponseCallBackListener mListener;
    private Context mContext;
    private Type mType;
    private Dialog mDl;

    private SwipeRefreshLayout mLayout;
    /**
     * Defaults to true, so the two-argument and layout constructors show a progress indicator.
     */
    private boolean needDl = true;

    public CommonAsyncTask(ResponseCallBackListener listener, Context mContext, Type type, SwipeRefreshLayout mLayout){
        this(listener, mContext, type);
        this.mLayout = mLayout;
    }

    public CommonAsyncTask(ResponseCallBackListener listener, Context mContext, Type type){
        this.mContext = mContext;
        this.mListener = listener;
        this.mType = type;
    }

    public CommonAsyncTask(ResponseCallBackListener listener, Context mContext, Type type, boolean needDl){
        this(listener, mContext, type);
        this.needDl = needDl;
    }

    /**
     * With a layout, needDl is cleared, so onPostExecute skips the dialog branch. For example:
     * layout given gives setRefreshing(true) then (false); no layout and needDl true gives a
     * dialog shown then dismissed.
     */
    @Override
    protected void onPreExecute() {
        if(needDl){
            if(mLayout != null){
                mLayout.setRefreshing(true);
                needDl = false;
            }else {
                mDl = CommonDialog.ProgressDialog(mContext);
                mDl.show();
            }
        }
    }

    @Override
    protected String doInBackground(HttpPostElements... params) {
        HttpUtil mUtil = new HttpUtil(mContext);
        return mUtil.requestByPostEncode(params[0].getParamName(), params[0].getParamValue(), params[0].getHttpURL());
    }

    @Override
    protected void onPostExecute(String result) {
        if(needDl && mDl!=null && mDl.isShowing()){
            mDl.dismiss();
        }
        if(mLayout != null){
            mLayout.setRefreshing(false);
        }
//        以status作为判断依据
        if(result.contains("status")){
            // Any response containing status anywhere is deserialized to mType and passed as
            // success; other text goes unparsed to onFailure.
            mListener.onSuccess(new Gson().fromJson(result, mType));
        }else {
            mListener.onFailure(result);
        }
    }
}
