/*
 * Builds three ready-made dialogs through static factories: a spinner progress dialog that cannot
 * be cancelled, a loading dialog whose images start animating when it is created, and a tip
 * dialog. In the tip dialog, the button sends a heart along a Bézier curve while it fades out.
 * Each factory only creates and configures its dialog; the caller shows and dismisses it. The
 * heart's path points come from BeziserAnimationUtil, and the heart is drawn on the dialog
 * window's decor view.
 */
package com.renvarel.piaoshu.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.BeziserAnimationUtil;

public class CommonDialog {

    public static Dialog ProgressDialog(Context context) {
        ProgressDialog progressdialog  = new ProgressDialog(context);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        String message = "正在读取数据...";
        progressdialog.setMessage(message);	// 设置提示信息
        progressdialog.setCanceledOnTouchOutside(false);	// 设置在点击Dialog外是否取消Dialog进度条
        progressdialog.setCancelable(false); // 设置是否可以通过点击Back键取消
        // Neither the back key nor an outside touch cancels this dialog, so the caller must
        // dismiss it.
        return progressdialog;
    }

    public static Dialog LoadingDialogWithLogo(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog_with_logo, null);
        RelativeLayout layout = (RelativeLayout) v
                .findViewById(R.id.loading_dialog_with_logo_rl);
        ImageView spaceshipImage = (ImageView) v
                .findViewById(R.id.loading_dialog_with_logo_iv1);
        ImageView logoProgressIv = (ImageView) v
                .findViewById(R.id.loading_dialog_with_logo_iv2);
        Animation animation1 = AnimationUtils.loadAnimation(context,
                R.anim.loading_animation);
        spaceshipImage.startAnimation(animation1);
        logoProgressIv.setImageResource(R.drawable.logo_progress);
        // The cast holds only if logo_progress is a frame animation drawable; any other drawable
        // throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) logoProgressIv.getDrawable();
        // Both animations start here, before the dialog is shown.
        animationDrawable.start();
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Only outside touches are blocked; the back key can still cancel, because setCancelable
        // is left at its default.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;
    }

    public static Dialog TipDialogWithNotOpen(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_not_open_tip, null);
        final LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.ll_not_open);
        // Uses the default dialog theme, unlike the loading dialog's custom style.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(v);
        Button btn = (Button) v.findViewById(R.id.btn_not_open);
        ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Button)v).setText("你已助力");

                // Each click adds a new 50 by 50 pixel heart and the button stays enabled, so
                // repeated taps run several animations at once.
                final ImageView iv = new ImageView(context.getApplicationContext());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(50, 50);
                // The heart goes on the decor view, the window's root, so setX and setY can place
                // it anywhere over the dialog content.
                final ViewGroup rootView = (ViewGroup) dialog.getWindow().getDecorView();
                iv.setLayoutParams(lp);
                rootView.addView(iv);
                iv.setImageDrawable(context.getDrawable(R.drawable.heart_3));
                //开始动画
                Point startPoint = BeziserAnimationUtil.getStartPoint((int)v.getX(),(int) v.getY(), v.getWidth());
                // The start point comes from the clicked button's position and width. The end
                // point is derived from the start with -400, and the control point also uses the
                // ll_not_open container's width.
                Point endPoint = BeziserAnimationUtil.getEndPoint(startPoint.x,startPoint.y,-400);
                Point ctrlPoint = BeziserAnimationUtil.getCtrlPoint(startPoint,endPoint, linearLayout.getWidth());
                // The evaluator interpolates Points between start and end around the control
                // point, and the update listener copies each Point onto the heart's x and y.
                ValueAnimator beziserAnim = ValueAnimator.ofObject(BeziserAnimationUtil
                        .getBeziserEvaluator(ctrlPoint.x,ctrlPoint.y), startPoint, endPoint);
                beziserAnim.setTarget(iv);
                beziserAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Point p = (Point) animation.getAnimatedValue();
                        iv.setX(p.x);
                        iv.setY(p.y);
                    }
                });
                beziserAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Removing the heart when its path ends stops the decor view from
                        // collecting finished image views after each click.
                        rootView.removeView(iv);
                    }
                });
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(iv, "alpha", 1.0f, 0.0f);
                AnimatorSet set = new AnimatorSet();
                // The set's duration applies to both children, so the heart reaches the end of its
                // path as its alpha reaches zero, 2000 ms after the click.
                set.setDuration(2000);
                set.playTogether(beziserAnim, alphaAnim);
                set.start();
            }
        });

        return dialog;
    }
}
