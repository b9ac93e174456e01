/*
 * A progress dialog for app updates that the user cannot cancel. Its views are inflated once in
 * the constructor, so the title and progress can be set before or after showing. The inflated view
 * is attached to the Dialog each time showDialog runs. setTitle, showDialog and dismissDialog
 * return this, so calls chain, e.g. new UpdateDialog(c).setTitle(t).showDialog().
 */
package com.renvarel.piaoshu.updateapp;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.updateapp.widget.HorizontalProgressBar;

public class UpdateDialog {
    private Context mContext;
    private Dialog mDialog;
    private View mV;
    private HorizontalProgressBar mPb;
    private TextView mTitle;
    public UpdateDialog(Context mContext){
        this.mContext = mContext;
        mDialog = new Dialog(mContext, R.style.my_dialog);
        initView();
        // The back key and outside taps cannot close it; only dismissDialog does.
        mDialog.setCancelable(false);
    }
    private void initView() {
        mV = LayoutInflater.from(mContext).inflate(R.layout.update_dialog, null);
        mPb = (HorizontalProgressBar)mV.findViewById(R.id.update_dialog_pd);
        mTitle = (TextView) mV.findViewById(R.id.update_dialog_title);
    }
    public UpdateDialog setTitle(String title){
        mTitle.setText(title);
        return this;
    }
    /**
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void setProgress(int progress){
        mPb.setProgress(progress);
    }
    public UpdateDialog showDialog(){
        mDialog.setContentView(mV);
        mDialog.show();
        return this;
    }
    public UpdateDialog dismissDialog(){
        mDialog.dismiss();
        return this;
    }
    public boolean isShowing(){
        return mDialog.isShowing();
    }
}
