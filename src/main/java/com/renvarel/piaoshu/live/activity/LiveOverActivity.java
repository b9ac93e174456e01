/*
 * Shows the summary screen after a live broadcast ends. onCreate reads the anchor's name, avatar
 * URL, duration and audience count from String extras of the launching Intent and binds them to
 * the layout. initData must run before initView, because initView reads the fields that initData
 * fills. One button leads back to MainActivity.
 */
package com.renvarel.piaoshu.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.squareup.picasso.Picasso;

public class LiveOverActivity extends AppCompatActivity{

	/**
	 * These are the extra keys a caller must use when starting this activity. Every value is read
	 * with getStringExtra, so each must be put as a String; a value of any other type reads back
	 * as null.
	 */
	public static final String LIVE_DURATION = "live_duration";
	public static final String LIVE_ANCHOR_AVATAR = "live_anchor_avatar";
	public static final String LIVE_ANCHOR_ID = "live_anchor_id";
	public static final String LIVE_ANCHOR_NAME = "live_anchor_name";
	public static final String LIVE_AUDIENCE_NUM = "live_audience_num";
	
	
	private CircleImageView iv_anchor_avatar;
	private TextView tv_anchor_name;
	private TextView tv_live_duration;
	private TextView tv_audience_num;
	private TextView btn_back_home;
	private ImageView iv_cover;
	
	private String live_duration;
	private String live_anchor_avatar;
	private String live_anchor_id;
	private String live_anchor_name;
	private String live_audience_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_over);
		initData();
		initView();
		
	}
	
	private void initData() {
		Intent intent = getIntent();
		live_duration = intent.getStringExtra(LIVE_DURATION);
		live_anchor_avatar = intent.getStringExtra(LIVE_ANCHOR_AVATAR);
		live_anchor_id = intent.getStringExtra(LIVE_ANCHOR_ID);
		live_anchor_name = intent.getStringExtra(LIVE_ANCHOR_NAME);
		live_audience_num = intent.getStringExtra(LIVE_AUDIENCE_NUM);
	}

	private void initView() {
		iv_anchor_avatar = (CircleImageView)findViewById(R.id.iv_anchor_avatar);
		tv_anchor_name = (TextView)findViewById(R.id.tv_anchor_name);
		tv_live_duration = (TextView)findViewById(R.id.tv_live_duration);
		tv_audience_num = (TextView)findViewById(R.id.tv_audience_num);
		btn_back_home = (TextView)findViewById(R.id.btn_back_home);
		iv_cover = (ImageView)findViewById(R.id.iv_cover);
		// Opens MainActivity without calling finish() on this activity.
		btn_back_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveOverActivity.this,MainActivity.class);
				startActivity(intent);
			}
		});
		
		// The same avatar URL feeds both the round avatar and the cover image. For a null or empty
		// URL neither load starts, and both views keep whatever the layout gives them;
		// default_avatar is shown only when a started load fails.
		if( live_anchor_avatar!=null && !"".equals(live_anchor_avatar)){
			Picasso.with(this)
			.load(live_anchor_avatar)
			.error(R.drawable.default_avatar)
			.into(iv_anchor_avatar);
			Picasso.with(this)
			.load(live_anchor_avatar)
			.error(R.drawable.default_avatar)
			.into(iv_cover);
		}
		tv_anchor_name.setText(live_anchor_name);
		tv_live_duration.setText(live_duration);
		tv_audience_num.setText(live_audience_num);
	}
}
