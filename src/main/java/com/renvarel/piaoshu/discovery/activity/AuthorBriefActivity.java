/*
 * Shows an author's name and biography passed in through the Intent, with a back button that
 * closes the screen.
 */
package com.renvarel.piaoshu.discovery.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

public class AuthorBriefActivity extends ManageActivity {
	private ImageButton back;
	private TextView author, author_brief;
	/**
	 * Callers must put the name under AUTHOR and the biography under AUTHOR_BRIEF as string
	 * extras.
	 */
	public final static String AUTHOR = "author";
	public final static String AUTHOR_BRIEF = "brief";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_author_brief);
		addActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		author = (TextView) findViewById(R.id.author);
		author_brief = (TextView) findViewById(R.id.author_brief);
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent.
		author.setText(intent.getStringExtra(AUTHOR));
		author_brief.setText(intent.getStringExtra(AUTHOR_BRIEF));
	}

}
