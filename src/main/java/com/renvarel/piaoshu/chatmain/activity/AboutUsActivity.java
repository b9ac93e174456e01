/*
 * Builds the about-us screen from three pieces: a version line read from the package manager, a
 * website line whose tail becomes a clickable, restyled link, and an update-check button. The link
 * responds to taps only because a movement method is set on the same TextView after the spanned
 * text. Analytics page timing starts in onResume and ends in onPause.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class AboutUsActivity extends BaseActivity {
	private Dialog dl;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_us_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setBackgroundDrawable(null);
		mContext = this;
		
		initView();
	}
	@Override
	public void back(View v){
		finish();
	}
	private void initView() {
		TextView tv = (TextView) findViewById(R.id.official_website);
		TextView tv2 = (TextView) findViewById(R.id.version_tv);
		tv2.setText("version " + getVersion());
		String text = tv.getText().toString();
		SpannableString ss = new SpannableString(text);

		// Offsets 3 to the end leave the first three characters as plain text. For a 20-character
		// text, the link covers characters 3 through 19.
		ss.setSpan(new URLSpan("http://www.bookdrift.example"), 3, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ColorStateList csllink =null;
		// If the color XML fails to parse, csllink stays null, and the span below is built with
		// that null color list.
		XmlResourceParser xpplinkcolor = this.getResources().getXml(R.color.link_color);
		try {
			csllink =  ColorStateList.createFromXml(this.getResources(),xpplinkcolor);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Style 2 is Typeface.ITALIC. The size argument is in pixels, so 15 goes through
		// ScreenUtils.dip2px first. The span covers the same range as the link.
		ss.setSpan(new TextAppearanceSpan(
        "monospace",2,ScreenUtils.dip2px(AboutUsActivity.this,15), csllink, null) , 
        3,text.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		tv.setText(ss);
		// Without LinkMovementMethod the URLSpan would still render, but taps would not open it.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		Button updateBtn = (Button) findViewById(R.id.check_for_update_btn);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUpdate(false);
			}
		});

	}

	/**
	 * Starts with the error string resource and replaces it with versionName only when the package
	 * lookup succeeds.
	 */
	private String getVersion() {
		String st = getResources().getString(R.string.Version_number_is_wrong);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			st = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return st;
	}
	

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
