/*
 * Shows one image full screen from the "url" extra, loading it through Picasso with the default
 * image as placeholder and error picture; tapping the image closes the activity.
 */
package com.renvarel.piaoshu.expertshare.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.renvarel.piaoshu.R;
import com.squareup.picasso.Picasso;

/**
 * 全屏查看一张图片（extra "url"），点击关闭
 */
public class ShowBigImageV2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_big_image);
		ImageView image = (ImageView) findViewById(R.id.image);
		String url = getIntent().getStringExtra("url");
		// A null or empty url skips Picasso and shows the default image directly.
		if (url != null && !"".equals(url)) {
			Picasso.with(this).load(url).placeholder(R.drawable.default_image)
					.error(R.drawable.default_image).into(image);
		} else {
			image.setImageResource(R.drawable.default_image);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
