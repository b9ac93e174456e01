/*
 * Shows the about-SMS screen by setting its title and placing activity_about_sms into the base
 * activity's content area.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.os.Bundle;

import com.renvarel.piaoshu.R;

/** 你创建的Activity集成BaseActivity之后，除main页面， 其他的Activity大部分和大家项目一样，如果有不一样的，那么就自定义 Activity 的Layout */
public class AboutSmsActivity extends com.renvarel.piaoshu.common.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("关于短信");
		/** 注意只需要设置所创建的 Activity 的主要内容区即可 */
		setContentLayout(R.layout.activity_about_sms);
	}

}
