/*
 * Wraps a Dialog that shows one user's avatar, name, gender icon, school and institute, with
 * buttons whose clicks go to a single OnBtnClickListenner. The constructor inflates the layout and
 * chooses which controls are visible from isAnchor. Callers then fill the fields with
 * setAnchorInfo, register the listener and call showDialog, which sizes the window to 70% of the
 * screen width and half its height. Each button closes the dialog after any listener callback.
 */
package com.renvarel.piaoshu.live.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.squareup.picasso.Picasso;

public class AnchorInfoDialog implements View.OnClickListener {
    private Dialog mDialog;
    private View contentView;
    private Context mContext;
    private CircleImageView iv_avatar;
    private ImageView iv_sex;
    private TextView tv_name;
    private TextView tv_school;
    private TextView tv_institude;
    private TextView btn_look_page;
    private TextView btn_look_page2;
    private TextView btn_connect;
    private TextView btn_anchor_manage;
    private ImageView iv_dismiss;
    /**
     * Optional; while it is null, buttons still close the dialog but report nothing.
     */
    private OnBtnClickListenner listenner;
    private LinearLayout rl_learn_abount_anchor;
    /**
     * Picks the layout variant inside initView, so it has to be assigned before initView runs.
     */
    private boolean isAnchor;

    public AnchorInfoDialog(Context context, boolean isAnchor, DialogInterface.OnDismissListener onDismissListener) {
        this.mContext = context;
        this.isAnchor = isAnchor;
        mDialog = new Dialog(context, R.style.MAlertDialog);
        // Must run before setContentView, because it inflates contentView.
        initView();
        mDialog.setContentView(contentView);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(onDismissListener);
    }

    private void initView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dilog_anchor_info, null);
        btn_anchor_manage = (TextView) contentView.findViewById(R.id.btn_anchor_manage);
        iv_avatar = (CircleImageView) contentView.findViewById(R.id.iv_avatar);
        iv_sex = (ImageView) contentView.findViewById(R.id.iv_sex);
        tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        tv_school = (TextView) contentView.findViewById(R.id.tv_school);
        tv_institude = (TextView) contentView.findViewById(R.id.tv_institude);
        btn_look_page = (TextView) contentView.findViewById(R.id.btn_look_page);
        btn_connect = (TextView) contentView.findViewById(R.id.btn_connect);
        btn_look_page2 = (TextView) contentView.findViewById(R.id.btn_look_page2);
        rl_learn_abount_anchor = (LinearLayout) contentView.findViewById(R.id.rl_learn_abount_anchor);

        iv_dismiss = (ImageView) contentView.findViewById(R.id.iv_dismiss);
        iv_dismiss.setOnClickListener(this);
        btn_anchor_manage.setOnClickListener(this);
        btn_look_page.setOnClickListener(this);
        btn_connect.setOnClickListener(this);
        btn_look_page2.setOnClickListener(this);
        // For an anchor only rl_learn_abount_anchor is hidden; otherwise the manage button and
        // btn_look_page are hidden, which leaves btn_look_page2 as the way to the profile page.
        if (isAnchor) {
            rl_learn_abount_anchor.setVisibility(View.GONE);
        } else {
            btn_anchor_manage.setVisibility(View.GONE);
            btn_look_page.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each callback runs before mDialog.dismiss(), and that dismissal fires the
        // OnDismissListener passed to the constructor; iv_dismiss closes without any callback.
        switch (v.getId()) {
            case R.id.btn_connect:
                if (listenner != null)
                    listenner.onConnectBtnClick();
                mDialog.dismiss();
                break;
            case R.id.btn_anchor_manage:
                if (listenner != null)
                    listenner.onManageBtnClick();
                mDialog.dismiss();
                break;
            case R.id.iv_dismiss:
                mDialog.dismiss();
                break;
            // Both page buttons share one action, because which of them is visible depends on
            // isAnchor.
            case R.id.btn_look_page:
            case R.id.btn_look_page2:
                if (listenner != null)
                    listenner.onWatchPageBtnClick();
                mDialog.dismiss();
                break;
        }
    }

    public void setBtnListenner (OnBtnClickListenner listenner) {
        this.listenner = listenner;
    }

    public interface OnBtnClickListenner {
        void onManageBtnClick();
        void onConnectBtnClick();
        void onWatchPageBtnClick();
    }

    public void setAnchorInfo(String avatar_url, String anchor_name, String sex, String anchor_school, String
            anchor_institude) {
        // A null or empty URL skips loading and leaves iv_avatar as the layout defines it; during
        // loading, or if loading fails, default_avatar is shown.
        if (avatar_url != null && !"".equals(avatar_url)) {
            Picasso.with(mContext)
                    .load(avatar_url)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(iv_avatar);
        }
        tv_name.setText(anchor_name);
        // Only "男" and "女" set an icon, and any other value leaves iv_sex unchanged; sex must be
        // non-null, or equals throws.
        if (sex.equals("男")) {
            iv_sex.setImageResource(R.drawable.ic_sex_male);
        } else if (sex.equals("女")) {
            iv_sex.setImageResource(R.drawable.ic_sex_female);
        }
        tv_school.setText(anchor_school);
        tv_institude.setText(anchor_institude);
    }

    public void showDialog() {
        mDialog.show();
        // The size is set after show(). The width divides before it multiplies, so a 1080-pixel
        // screen gives 108 * 7 = 756, and 1085 also gives 756 because the remainder is dropped;
        // the height is half, so 1920 becomes 960.
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        //设置宽度
        params.width = ScreenUtils.getScreenWidth(mContext) / 10 * 7;
        //设置高度
        params.height = ScreenUtils.getScreenHeight(mContext) / 2;
        mDialog.getWindow().setAttributes(params);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
