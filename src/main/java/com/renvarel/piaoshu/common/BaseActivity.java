/*
 * Gives every subclass a shared screen frame: onCreate inflates activity_base, which holds a title
 * bar and an empty content container. initView then finds those views and sends the three
 * title-bar clicks to protected hooks that subclasses can override. Subclasses call super.onCreate
 * first and setContentLayout after it, because the container is only found during onCreate.
 * Forward and back navigation get fixed slide and scale transitions.
 */
package com.renvarel.piaoshu.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Container that receives the subclass content; it stays null until initView runs, and both
	 * setContentLayout overloads skip adding while it is null.
	 */
	private LinearLayout ly_content;
	private ImageView leftButton, rightButton;
	private TextView baseTitle, rightTv;
	private View titleView;
	private View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {

		ly_content = (LinearLayout) findViewById(R.id.ly_base_content);

		leftButton = (ImageView) findViewById(R.id.base_left_button);

		baseTitle = (TextView) findViewById(R.id.base_title);
		titleView = findViewById(R.id.titleView);
		rightButton = (ImageView) findViewById(R.id.base_right_button);
		rightTv = (TextView) findViewById(R.id.base_right_tv);

		// Each listener only forwards to a hook, so subclasses change the behavior by overriding
		// the hook rather than replacing the listener.
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleRightTvClicked(v);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleRightButtonClicked(v);
			}
		});
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onTitleLeftButtonClicked(view);
			}
		});
	}

	/**
	 * 设置activity的内容布局，将布局资源id传到 BaseActivity统一处理 加载布局
	 * 不能在本类中重写setContentView
	 *
	 * @param resId
	 *            布局资源的id
	 */
	protected void setContentLayout(int resId) {

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent drops the layout params declared on the XML root, so the next
		// lines make the view fill the container's width and height.
		contentView = mInflater.inflate(resId, null);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(lp);
		// Clears the content root's own background so that what lies behind it in the base layout
		// shows through.
		contentView.setBackgroundDrawable(null);
		if (ly_content != null) {
			ly_content.addView(contentView);
		}
	}

	/**
	 * 将布局View 传到本类中添加到布局中
	 *
	 * @param layoutView
	 *            布局view
	 */
	protected void setContentLayout(View layoutView) {

		if (ly_content != null) {
			// Unlike the resource overload, this one records contentView only when the container
			// exists, and it keeps the view's own layout params.
			contentView = layoutView;
			ly_content.addView(layoutView);
		}
	}

	protected View getContentView() {
		return contentView;
	}

	public ImageView getLeftImageView() {
		return leftButton;
	}


	/**
	 * 设置 title的字符串
	 *
	 * @param title
	 */
	public void setTitle(String title) {

		if (baseTitle != null) {
			baseTitle.setText(title);
		}

	}

	public String getTitleString() {
		// Needs onCreate to have run, because baseTitle is not null-checked here the way setTitle
		// checks it.
		return baseTitle.getText().toString();
	}

	/**
	 * left button 点击事件的回调都是，可以重写 自行处理
	 *
	 * @param view
	 */
	protected void onTitleLeftButtonClicked(View view) {

		finish();
	}

	/**
	 * right button 点击事件的回调方法，子类可以重写此方法
	 *
	 * @param view
	 *            被点击的按钮
	 */
	protected void onTitleRightButtonClicked(View view) {

	}

	/**
	 * right button 点击事件的回调方法，点击更多
	 *
	 * @param view
	 *            被点击的按钮
	 */
	protected void onTitleRightTvClicked(View view) {

	}

	/**
	 * 设置 title_bar 上right TextView的显示字样
	 *
	 * @param rightText
	 */
	protected void setRightTextView(String rightText) {

		// Makes the text view visible on each call; rightTv must already be found, so call this
		// after onCreate.
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(rightText);
	}

	/**
	 * 设置左侧图片的资源id
	 *
	 * @param resId
	 *            资源id
	 */
	protected void setLeftImageRes(int resId) {

		if (leftButton != null) {

			leftButton.setBackgroundResource(resId);
		}
	}

	/**
	 * 设置左侧图片
	 *
	 * @param draw
	 *            drawable图片
	 */
	protected void setLeftImageRes(Drawable draw) {

		if (leftButton != null) {

			leftButton.setBackgroundDrawable(draw);
		}

	}

	/**
	 * 不显示 title bar视图
	 */
	public void hideTitleView() {

		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏左侧button
	 */
	public void hideLeftButton() {

		if (leftButton != null) {

			// INVISIBLE rather than GONE keeps the button's space, so the other title-bar items
			// stay where they are.
			leftButton.setVisibility(View.INVISIBLE);
		}

	}
	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE, and does nothing before the views are looked up.
	 */
	public void setRightButtonVisibility(int visibility){

		if(rightButton != null){
			rightButton.setVisibility(visibility);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Called after the start so the pair applies to this transition: the new screen slides in
		// from the right while this one plays scale_small.
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_small);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_small);
	}


	@Override
	public void onBackPressed() {
		// Replaces the default back handling: super is not called, so back always finishes this
		// activity, with scale_big and slide_out_right set as the animation pair.
		overridePendingTransition(R.anim.scale_big, R.anim.slide_out_right);
		finish();
	}
}
