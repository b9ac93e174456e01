/*
 * Screen for editing certification details that inflates its own layout and looks up rows for
 * grade, institute, major and class plus a submit button. It extends AppCompatActivity directly
 * and so uses setContentView rather than the base screen's layout helper. Only the submit button
 * is registered with onClick. The select rows get no listener here.
 */
package com.renvarel.piaoshu.manage.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

/**
 * 修改认证信息的类
 *
 */
public class ModifyCertificationActivity extends AppCompatActivity implements
		View.OnClickListener {

	private TextView tv_grade;
	private LinearLayout ll_select_grade;
	private LinearLayout ll_select_intitute;
	private TextView tv_institute;
	private TextView tv_major;
	private LinearLayout ll_select_major;
	private TextView tv_class;
	private LinearLayout ll_select_class;
	private Button btn_modify_certificate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_certification);
		// initView has to follow setContentView, because findViewById searches only the inflated
		// layout and would return null before it.
		initView();
	}

	private void initView() {
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		ll_select_grade = (LinearLayout) findViewById(R.id.ll_select_grade);
		ll_select_intitute = (LinearLayout) findViewById(R.id.ll_select_intitute);
		tv_institute = (TextView) findViewById(R.id.tv_institute);
		tv_major = (TextView) findViewById(R.id.tv_major);
		ll_select_major = (LinearLayout) findViewById(R.id.ll_select_major);
		tv_class = (TextView) findViewById(R.id.tv_class);
		ll_select_class = (LinearLayout) findViewById(R.id.ll_select_class);
		btn_modify_certificate = (Button) findViewById(R.id.btn_modify_certificate);

		btn_modify_certificate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
}
